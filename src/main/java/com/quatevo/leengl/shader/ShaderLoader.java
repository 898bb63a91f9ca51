/*
 * Compiles vertex and fragment shaders read from raw resources, links them into one program and
 * returns its id. It must run on a thread with a current GLES 2.0 context.
 */
package com.quatevo.leengl.shader;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Scanner;

/** Builds GLES 2.0 programs from raw resource shader sources. */
public class ShaderLoader {
    /** Compiles and links the two shaders and returns the program id; throws with the GL log on failure. */
    public static int load(Context context, int vertexRawId, int fragmentRawId) {
        int vs = compile(context, GLES20.GL_VERTEX_SHADER, vertexRawId);
        int fs = compile(context, GLES20.GL_FRAGMENT_SHADER, fragmentRawId);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only flags them; GL frees them along with the program, so the
        // linked program still works.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The log is read before the program is deleted, since it cannot be read afterwards.
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Program link failed: " + log);
        }
        return program;
    }

    private static int compile(Context context, int type, int rawId) {
        int shader = GLES20.glCreateShader(type);
        // The try block closes the resource stream even when next() throws.
        try (Scanner s = new Scanner(context.getResources().openRawResource(rawId), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            GLES20.glShaderSource(shader, s.useDelimiter("\\A").next());
        }
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader " + rawId + " compile failed: " + log);
        }
        return shader;
    }
}
