/*
 * Not an assertion test. It draws one frame and prints each drawable's name and position in the
 * order all("") returns. Then it draws 300 more frames of 16 ms, prints again, and hides and
 * destroys the engine.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import com.quatevo.leengl.wallpaper.Probe;
import com.quatevo.leengl.wallpaper.SceneObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper as Android would and prints what the scene holds:
 * mvn -B -q test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

    @Test
    public void start() {
        FantasticNatureWallpaperService.SceneEngine engine = SceneRun.engine();
        SceneRun run = new SceneRun(engine.view).frames(1, 16);
        print("after the first frame", run);
        run.frames(300, 16);
        print("after 300 more frames (4.8 s)", run);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    private static void print(String when, SceneRun run) {
        System.out.println("Scene " + when + ":");
        for (SceneObject drawable : run.all("")) {
            float[] p = Probe.position(drawable);
            // Names are left-aligned in 22 columns and coordinates right-aligned in 8 with two
            // decimals, so the rows line up.
            System.out.printf("  %-22s x=%8.2f y=%8.2f%n", drawable.getName(), p[0], p[1]);
        }
    }
}
