/*
 * Starts the wallpaper through the service's own engine, then draws five frames and checks the
 * scene. It then hides and destroys the engine and checks that the scene holds no drawables
 * afterwards.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void theServiceEngineDrawsTheDefaultSceneAndReleasesItOnDestroy() {
        FantasticNatureWallpaperService.SceneEngine engine = SceneRun.engine();
        SceneRun run = new SceneRun(engine.view).frames(5, 16);
        assertNotNull(run.find("Sky"));
        assertNotNull(run.find("Tree"));
        // 4 single drawables (Sky, Sun, MainBackground, Tree) + 3 + 4 clouds + 6 leaves + 6 birds
        // = 23.
        assertEquals(23, run.all("").size());
        assertTrue(run.scene.draw());

        // Hidden first, then destroyed, the order the engine is taken down in.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        assertTrue(run.all("").isEmpty());
        assertNull(run.find("Sky"));
    }
}
