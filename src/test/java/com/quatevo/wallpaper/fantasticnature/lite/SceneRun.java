/*
 * Builds a WallpaperView around a new FantasticNatureScene, or takes one from the service engine,
 * and runs the surface callbacks itself. It then steps frames by moving Robolectric's system clock
 * before each onDrawFrame. Preferences are written before start, or between frames to mimic a
 * settings change. Lookups read the scene through findDrawable, getDrawables and Probe.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.leengl.wallpaper.Probe;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.WallpaperView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/** Test helper: plays the GL thread for a WallpaperView drawing a FantasticNatureScene. */
class SceneRun {

    final FantasticNatureScene scene;
    final WallpaperView view;

    /** Runs the view's surface callbacks, as its GL thread would. */
    SceneRun(WallpaperView view) {
        this.view = view;
        scene = (FantasticNatureScene) view.getScene();
        // Created, then changed to a 720 by 1280 surface, in that order and before any frame is
        // drawn; the GL arguments are null.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 720, 1280);
    }

    /** Sets the preferences (key, value, ...), then starts a new scene in a view. */
    static SceneRun start(boolean preview, String... prefs) {
        set(prefs);
        return new SceneRun(new WallpaperView(app(), new FantasticNatureScene(), preview));
    }

    static SceneRun start(String... prefs) {
        return start(false, prefs);
    }

    /** Makes the service's engine as Android would, answering isPreview() itself. */
    static FantasticNatureWallpaperService.SceneEngine engine() {
        FantasticNatureWallpaperService service = Robolectric.setupService(FantasticNatureWallpaperService.class);
        // An anonymous subclass fixes isPreview() to false, so the engine behaves as a non-preview
        // wallpaper.
        FantasticNatureWallpaperService.SceneEngine engine = service.new SceneEngine() {
            @Override
            public boolean isPreview() {
                return false;
            }
        };
        // The engine is created, then made visible, before the caller draws with its view.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes key, value pairs to the default preferences; "true" and "false" as booleans. */
    static void set(String... prefs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        // Read two at a time; an odd count makes prefs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < prefs.length; i += 2) {
            // Only the exact strings "true" and "false" become booleans; "True" or "6" stay
            // strings.
            if (prefs[i + 1].equals("true") || prefs[i + 1].equals("false")) {
                editor.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            } else {
                editor.putString(prefs[i], prefs[i + 1]);
            }
        }
        // commit() writes synchronously, so the next frame already sees the new values.
        editor.commit();
    }

    /** Draws n frames, ms apart on the clock the scene reads. */
    SceneRun frames(int n, long ms) {
        for (int i = 0; i < n; i++) {
            // The clock moves before each draw; e.g. frames(30, 100) puts 3000 ms between the
            // first and last frame of the previous call and the last of this one.
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            view.onDrawFrame(null);
        }
        return this;
    }

    SceneObject find(String name) {
        return scene.findDrawable(name);
    }

    Mesh mesh(String name, String id) {
        return find(name).getMesh(id);
    }

    ArrayList<SceneObject> all(String part) {
        return scene.getDrawables(part);
    }

    float x(String name) {
        return Probe.position(find(name))[0];
    }

    float y(String name) {
        return Probe.position(find(name))[1];
    }
}
