package com.quatevo.wallpaper.fantasticnature.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    @Test
    public void drawsTheDefaultScene() {
        SceneRun run = new SceneRun().frames(5, 16);
        for (String name : new String[] { "Sky", "Sun", "MainBackground", "Tree" }) {
            assertNotNull(name, run.find(name));
        }
        assertEquals(3, run.all("LargeCloud").size());
        assertEquals(4, run.all("SmallCloud").size());
        assertEquals(6, run.all("Leaf").size());
        assertEquals(6, run.all("Bird").size());
        assertTrue(run.scene.draw());
    }
}
