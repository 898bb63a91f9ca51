package com.quatevo.wallpaper.fantasticnature.lite;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.WallpaperView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/** Test helper: plays the GL thread for a WallpaperView drawing a new FantasticNatureScene. */
class SceneRun {

    final FantasticNatureScene scene;
    final WallpaperView view;

    /** Sets the given preferences (key, value, ...; "true"/"false" as booleans) and starts. */
    SceneRun(String... prefs) {
        this(new FantasticNatureScene(), prefs);
    }

    SceneRun(FantasticNatureScene scene, String... prefs) {
        set(prefs);
        this.scene = scene;
        view = new WallpaperView(app(), scene, false);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 720, 1280);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void set(String... prefs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].equals("true") || prefs[i + 1].equals("false")) {
                editor.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            } else {
                editor.putString(prefs[i], prefs[i + 1]);
            }
        }
        editor.commit();
    }

    /** Draws n frames, ms apart on the clock the scene reads. */
    SceneRun frames(int n, long ms) {
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            view.onDrawFrame(null);
        }
        return this;
    }

    SceneObject find(String name) {
        return scene.findDrawable(name);
    }

    ArrayList<SceneObject> all(String part) {
        return scene.getDrawables(part);
    }

    static long now() {
        return SystemClock.uptimeMillis();
    }
}
