/*
 * Owns the GLES 2.0 surface and acts as its renderer, passing GL lifecycle calls on to one
 * SceneBase. The scene is attached when the surface is created, gets fresh matrices and
 * preferences on each size change, and is drawn every frame. A preference change only sets a flag
 * on the thread that reports it; the next frame reads the flag and reapplies the preferences on
 * the GL thread. Meshes load their assets through this view's Context.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.quatevo.leengl.util.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface a scene draws on. Preference changes reach the scene at the next frame, on the
 * GL thread.
 */
public class WallpaperView extends GLSurfaceView
        implements GLSurfaceView.Renderer, Renderer, SharedPreferences.OnSharedPreferenceChangeListener {

    private final SceneBase scene;
    private final boolean preview;
    private final SharedPreferences prefs;
    /**
     * Written by the preference listener and read by the GL thread.
     */
    private volatile boolean prefsChanged;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    public WallpaperView(Context context, SceneBase scene, boolean preview) {
        super(context);
        this.scene = scene;
        this.preview = preview;
        Screen.setDensity(getResources().getDisplayMetrics().density);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        setEGLContextClientVersion(2);
        // The scene's textures and shaders live in this context; keeping it over a pause keeps them.
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
    }

    public SceneBase getScene() {
        return scene;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // LEQUAL lets a quad at the same depth as one drawn before it still pass the depth test.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The tablet flag is true when the smallest screen width is at least 600 dp.
        scene.attachScene(this, getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // At depth 30 the view spans 11 units either side of the centre horizontally.
        float half = 11f / 30f;
        float ratio = (float) width / height;
        // The near plane is 1 and the far plane 200, and the vertical extent follows the aspect
        // ratio. A 1080 by 1920 surface gives about ±0.65 at the near plane and about ±19.6 at
        // depth 30.
        Matrix.frustumM(projectionMatrix, 0, -half, half, -half / ratio, half / ratio, 1, 200);
        // The eye sits at the origin looking down -z with y up, so scene depths are negative.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0);
        Screen.setSurfaceSize(width, height);
        scene.setMatrices(projectionMatrix, viewMatrix);
        scene.updatePreferences(prefs, preview);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (prefsChanged) {
            // The flag is cleared before the preferences are read, so a change that arrives during
            // updatePreferences still triggers another pass next frame.
            prefsChanged = false;
            scene.updatePreferences(prefs, preview);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        scene.draw();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        prefsChanged = true;
    }

    /** Stops the GL thread and frees the scene. */
    public void release() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        onDetachedFromWindow();
        scene.releaseResources(true);
    }
}
