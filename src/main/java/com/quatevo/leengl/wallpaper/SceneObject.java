/*
 * Groups meshes under string ids and draws them in the order they were added, each at the object's
 * position plus its own offset and depth, with one shader program. Subclasses create the meshes,
 * load textures, and may add per-mesh transforms and uniforms through the two draw hooks.
 * setMatrices must be called before draw, because draw multiplies by the stored projection and
 * view arrays.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quatevo.leengl.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A drawable made of meshes kept by id, placed at a position, drawn with one shader program.
 */
public abstract class SceneObject implements Updatable {

    public boolean visible = true;
    private int shader;
    /**
     * Keeps ids in insertion order; this is the drawing order, and what lastMeshId and
     * previousMeshId read.
     */
    private final ArrayList<String> ids = new ArrayList<>();
    private final HashMap<String, Mesh> meshes = new HashMap<>();
    float x;
    float y;
    private float[] projectionMatrix;
    /**
     * Held by reference, so later changes to the caller's arrays show in the next draw.
     */
    private float[] viewMatrix;
    private final float[] viewModel = new float[16];
    private final float[] mvp = new float[16];

    public SceneObject(int shaderProgram) {
        shader = shaderProgram;
    }

    public void setShader(int shaderProgram) {
        shader = shaderProgram;
    }

    public void addMesh(Renderer renderer, String id, float width, float height) {
        meshes.put(id, createMesh(renderer, width, height));
        ids.add(id);
    }

    public String lastMeshId() {
        // Returns null when there are no meshes; previousMeshId needs at least two.
        return ids.isEmpty() ? null : ids.get(ids.size() - 1);
    }

    public String previousMeshId() {
        return ids.size() < 2 ? null : ids.get(ids.size() - 2);
    }

    public Mesh getMesh(String id) {
        return meshes.get(id);
    }

    public int getMeshCount() {
        return ids.size();
    }

    public String getMeshId(int i) {
        return ids.get(i);
    }

    public String idOf(Mesh mesh) {
        // Searches ids linearly, comparing meshes by identity; returns null when the mesh is not
        // in this object.
        for (String id : ids) {
            if (meshes.get(id) == mesh) {
                return id;
            }
        }
        return null;
    }

    /** Places the mesh so it starts where previousId ends; with no previous mesh it is centred. */
    public void alignMesh(String id, Alignment alignment, String previousId) {
        Mesh mesh = meshes.get(id);
        Mesh previous = previousId == null ? null : meshes.get(previousId);
        // Adds half of each width so the edges meet: a previous mesh at 0 with width 4 and this
        // mesh at width 2 give an offsetX of 3.
        mesh.offsetX = previous == null ? 0 : previous.offsetX + (previous.width + mesh.width) / 2;
        mesh.offsetY = previous == null ? 0 : previous.offsetY;
    }

    /** Places the mesh at offset from previousId's place, or from the object's centre. */
    public void positionMesh(String id, Vector2 offset, String previousId) {
        Mesh mesh = meshes.get(id);
        Mesh previous = previousId == null ? null : meshes.get(previousId);
        // Example: a previous mesh at (3, 0) with offset (1, -2) gives (4, -2).
        mesh.offsetX = (previous == null ? 0 : previous.offsetX) + offset.x;
        mesh.offsetY = (previous == null ? 0 : previous.offsetY) + offset.y;
    }

    public float[] getModelMatrix(String id) {
        return meshes.get(id).getModelMatrix();
    }

    public void setBitmap(String id, String first, String second) {
        setBitmaps(id, new String[] { first, second });
    }

    public void setBitmaps(String id, String[] names) {
        meshes.get(id).setBitmaps(names);
    }

    public void resetBitmap(String id, int index) {
        meshes.get(id).resetBitmap(index);
    }

    public void replaceBitmaps(String id, String[] names) {
        meshes.get(id).replaceBitmaps(names);
    }

    public void clearBitmaps() {
        for (Mesh mesh : meshes.values()) {
            mesh.clearBitmaps();
        }
    }

    public void setDepth(float depth) {
        for (Mesh mesh : meshes.values()) {
            mesh.setDepth(depth);
        }
    }

    /** The depth of the farthest mesh. */
    float getDepth() {
        // Starts at 0, so the result is never above 0. Meshes at depths -5 and -2 give -5, and an
        // object with no meshes gives 0.
        float depth = 0;
        for (Mesh mesh : meshes.values()) {
            depth = Math.min(depth, mesh.depth);
        }
        return depth;
    }

    boolean isLoaded() {
        for (Mesh mesh : meshes.values()) {
            if (!mesh.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setMatrices(float[] projectionMatrix, float[] viewMatrix) {
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
    }

    public void applyStyle(String style, boolean force) {
        loadTextures(style, force);
    }

    public void release() {
        for (Mesh mesh : meshes.values()) {
            mesh.release();
        }
    }

    public void draw() {
        GLES20.glUseProgram(shader);
        for (String id : ids) {
            Mesh mesh = meshes.get(id);
            float[] model = mesh.getModelMatrix();
            // The matrix is rebuilt from identity every frame, so transforms from applyTransform
            // never pile up across frames.
            Matrix.setIdentityM(model, 0);
            Matrix.translateM(model, 0, x + mesh.offsetX, y + mesh.offsetY, mesh.depth);
            applyTransform(id);
            // The hooks run after glUseProgram, so setUniform1f and setUniform3f reach this
            // object's program.
            applyUniforms(id);
            // view × model, and then projection × that, gives the MVP for this mesh.
            Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, model, 0);
            Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, viewModel, 0);
            mesh.draw(shader, mvp);
        }
    }

    public void setUniform1f(String name, float value) {
        // Looks up the location by name on every call, and the program must be in use.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(shader, name), value);
    }

    public void setUniform3f(String name, float a, float b, float c) {
        GLES20.glUniform3f(GLES20.glGetUniformLocation(shader, name), a, b, c);
    }

    protected abstract Mesh createMesh(Renderer renderer, float width, float height);

    protected void applyUniforms(String id) {
    }

    protected void applyTransform(String id) {
    }

    /**
     * key is the style string that applyStyle passes on.
     */
    public abstract void loadTextures(String key, boolean force);

    public abstract String getName();
}
