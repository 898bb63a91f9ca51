/*
 * Robolectric tests that change preferences and check that the scene follows. A running
 * non-preview scene applies a change on its next frame and keeps its objects, while a preview
 * rebuilds them. The tests cover sky type, wind strength, element, bird and leaf switches and
 * counts, and the settings screen's seven preferences.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.quatevo.leengl.wallpaper.Probe;
import com.quatevo.leengl.wallpaper.SceneObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void alienSkyTakesItsTexturesAndTheSunItsStreak() {
        SceneRun run = SceneRun.start().frames(2, 16);
        // The earth sky's streak is 60 wide; alien makes it 80 and the sun disc 15.
        assertEquals(60, Probe.width(run.mesh("Sun", "streak")), 0);
        SceneRun.set("sky_type", "alien");
        run.frames(2, 16);
        assertEquals(Arrays.asList("Sky/alien/sky_day.pkm"), Probe.shown(run.mesh("Sky", "main")));
        assertEquals(15, Probe.width(run.mesh("Sun", "sun")), 0);
        assertEquals(80, Probe.width(run.mesh("Sun", "streak")), 0);
        assertTrue(Probe.shown(run.mesh("Sun", "streak")).contains("Sky/Sun/sun_streak.pkm"));
        assertTrue(run.find("Sun").visible);
    }

    @Test
    public void aStormCarriesCloudsAndLeavesFurtherThanALightWind() {
        float[] light = drift("light");
        float[] storm = drift("storm");
        // 20 frames of 100 ms are 2000 ms; LargeCloud1 moves 0.001 per ms per unit of strength, so
        // a light wind (0.2) carries it 0.4 and a storm (6) carries it 12.
        assertEquals(0.001f * 0.2f * 2000, light[0], 1e-3f);
        assertEquals(0.001f * 6f * 2000, storm[0], 1e-3f);
        // Leaves are checked loosely: a storm must carry them more than five times as far.
        assertTrue(storm[1] > 5 * light[1]);
    }

    /** How far LargeCloud1 and the first leaf move right in 2 s of frames. */
    private static float[] drift(String wind) {
        SceneRun run = SceneRun.start("wind", wind).frames(1, 100);
        float cloud = run.x("LargeCloud1");
        float leaf = run.x("falling_leavesLeaf1");
        run.frames(20, 100);
        return new float[] { run.x("LargeCloud1") - cloud, run.x("falling_leavesLeaf1") - leaf };
    }

    @Test
    public void noElementMeansNoTreeAndNoLeaves() {
        // Even with falling_leaves switched on, element none leaves no Tree and no Leaf drawables,
        // while the background stays.
        SceneRun run = SceneRun.start("element", "none", "falling_leaves", "true").frames(2, 16);
        assertNull(run.find("Tree"));
        assertTrue(run.all("Leaf").isEmpty());
        assertNotNull(run.find("MainBackground"));
    }

    @Test
    public void birdsFollowTheirSwitchAndNumber() {
        SceneRun run = SceneRun.start("birds", "false").frames(1, 16);
        assertTrue(run.all("Bird").isEmpty());
        String[] numbers = { "small", "moderate", "large" };
        int[] counts = { 3, 6, 9 };
        for (int i = 0; i < numbers.length; i++) {
            SceneRun.set("birds", "true", "bird_number", numbers[i]);
            // One frame is enough for the running scene to pick up the new count.
            run.frames(1, 16);
            // small, moderate and large give 3, 6 and 9 birds.
            assertEquals(numbers[i], counts[i], run.all("Bird").size());
        }
        int[] frames = run.mesh("EagleBird1", "bird").getCacheData();
        // The leader caches 60 texture ids, and EagleBird3 holds the same ids in the same order.
        assertEquals(60, frames.length);
        assertTrue(frames[0] != 0);
        assertArrayEquals(frames, run.mesh("EagleBird3", "bird").getCacheData());
    }

    @Test
    public void fallingLeavesFollowTheirSwitchAndAmount() {
        SceneRun run = SceneRun.start("falling_leaves", "false").frames(1, 16);
        assertTrue(run.all("Leaf").isEmpty());
        String[] amounts = { "small", "moderate", "large" };
        int[] counts = { 3, 6, 10 };
        for (int i = 0; i < amounts.length; i++) {
            SceneRun.set("falling_leaves", "true", "falling_leaves_amount", amounts[i]);
            run.frames(1, 16);
            // small, moderate and large give 3, 6 and 10 leaves.
            assertEquals(amounts[i], counts[i], run.all("Leaf").size());
        }
    }

    @Test
    public void aPreviewRebuildsTheSceneOnEveryChange() {
        SceneRun run = SceneRun.start().frames(1, 16);
        SceneObject sky = run.find("Sky");
        SceneRun.set("wind", "strong");
        run.frames(1, 16);
        // A non-preview scene applies the change in place and keeps the same Sky object.
        assertSame(sky, run.find("Sky"));

        SceneRun preview = SceneRun.start(true).frames(1, 16);
        sky = preview.find("Sky");
        SceneRun.set("wind", "light");
        preview.frames(1, 16);
        // A preview builds a new Sky on the change.
        assertNotSame(sky, preview.find("Sky"));
    }

    @Test
    public void theSettingsScreenSetsTheSevenPreferencesOfARunningScene() {
        SceneRun run = SceneRun.start().frames(1, 16);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertEquals(7, screen.getPreferenceCount());
        for (String key : new String[] { "sky_type", "wind", "element", "birds", "bird_number", "falling_leaves",
                "falling_leaves_amount" }) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((ListPreference) screen.findPreference("element")).setValue("none");
        assertNotNull(run.find("Tree"));
        run.frames(1, 16);
        assertNull(run.find("Tree"));
    }
}
