/*
 * WallpaperView drives this lifecycle on the GL thread. It calls attachScene when the surface is
 * created, then setMatrices and updatePreferences on every size change, and updatePreferences
 * again after a preference changes. It calls draw each frame and releaseResources(true) when the
 * view is released. ScrollingLayer keys its layers by a scene's hashCode.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/** A scene that a WallpaperView attaches, configures and draws on its GL thread. */
public abstract class SceneBase {

    protected abstract void attachScene(WallpaperView scene, boolean isTablet);

    protected abstract boolean isReady();

    protected abstract void releaseResources(boolean shutdown);

    protected abstract void setMatrices(float[] projectionMatrix, float[] viewMatrix);

    protected abstract void updatePreferences(SharedPreferences prefs, boolean isPreview);

    public abstract boolean draw();

    protected abstract SceneObject findDrawable(String name);

    protected abstract void addDrawable(SceneObject drawable);

    protected abstract boolean removeDrawable(SceneObject drawable);

    protected abstract void updateSky(SharedPreferences prefs, boolean isPreview, boolean addedAnything);

    protected abstract void updateFrame();

    protected abstract int loadSingleTexShader(Context context);

    protected abstract int loadMultiTexShader(Context context);
}
