/*
 * Robolectric tests of the scene's makeup and its helpers. They cover which drawables the default
 * settings give and how names are matched: whole names for one drawable, substrings for lists.
 * They also cover the day cycle, both fixed at NOON and following the clock, plus
 * Vector2.hasReached and the refusal of non-PKM textures.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.Probe;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    @Test
    public void drawsTheDefaultScene() {
        SceneRun run = SceneRun.start().frames(5, 16);
        for (String name : new String[] { "Sky", "Sun", "MainBackground", "Tree" }) {
            assertNotNull(name, run.find(name));
        }
        // 3 large and 4 small clouds, 6 leaves and 6 birds under the default preferences.
        assertEquals(3, run.all("LargeCloud").size());
        assertEquals(4, run.all("SmallCloud").size());
        assertEquals(6, run.all("Leaf").size());
        assertEquals(6, run.all("Bird").size());
        assertTrue(run.scene.draw());
    }

    @Test
    public void findsNamesExactlyOrByContainingAndDrawsBackToFront() {
        SceneRun run = SceneRun.start().frames(1, 16);
        // find() needs the whole name, so "Cloud" finds nothing, while all("Cloud") gathers the 3
        // large and 4 small clouds.
        assertNull(run.find("Cloud"));
        assertEquals(7, run.all("Cloud").size());
        assertNotNull(run.find("SmallBird3"));
        assertTrue(run.all("Bird").contains(run.find("EagleBird1")));
        assertTrue(run.all("Leaf").contains(run.find("falling_leavesLeaf1")));

        ArrayList<SceneObject> order = run.all("");
        assertEquals("Sky", order.get(0).getName());
        for (int i = 1; i < order.size(); i++) {
            // Depth never decreases along the list, starting from the Sky.
            assertTrue(Probe.depth(order.get(i - 1)) <= Probe.depth(order.get(i)));
        }
    }

    @Test
    public void dayFixedAtNoonShowsTheDaySky() {
        SceneRun run = SceneRun.start().frames(3, 1000);
        assertEquals(ColorKey.NOON, DayCycle.current());
        assertEquals(Arrays.asList("Sky/earth/sky_day.pkm"), Probe.shown(run.mesh("Sky", "main")));
        assertTrue(run.find("Sun").visible);
        // Calling the Sky's own update directly leaves the day texture in place.
        run.find("Sky").update(0, true);
        assertEquals(Arrays.asList("Sky/earth/sky_day.pkm"), Probe.shown(run.mesh("Sky", "main")));
    }

    @Test
    public void dayCycleFollowsTheClockWhenNotFixed() {
        try {
            // Clears the fixed phase, so update reads the given time.
            DayCycle.setFixed(ColorKey.NOON, false);
            DayCycle.update(at(20, 0));
            // 20:00 falls in DUSK's 19 to 21 h range.
            assertEquals(ColorKey.DUSK, DayCycle.current());
            assertTrue(DayCycle.current().isTransition());
            // One hour gone of DUSK's two is 0.5.
            assertEquals(0.5f, DayCycle.transitionProgress(at(20, 0)), 1e-3f);
            assertEquals(ColorKey.NIGHT, DayCycle.current().next());
            // From DUSK to NIGHT, so update reports a change.
            assertTrue(DayCycle.update(at(2, 0)));
            assertEquals(ColorKey.NIGHT, DayCycle.current());
            // NIGHT began at 21:00, so at 02:00 5 h of its 8 h are gone.
            assertEquals(5 / 8f, DayCycle.transitionProgress(at(2, 0)), 1e-3f);
            // 03:00 is still NIGHT, so no change.
            assertFalse(DayCycle.update(at(3, 0)));
        } finally {
            // DayCycle's state is static and shared by every test, so the fixed NOON phase is
            // restored even when an assertion fails.
            DayCycle.setFixed(ColorKey.NOON, true);
            DayCycle.update(0);
        }
    }

    private static long at(int hour, int minute) {
        // Epoch ms of today's given local time in the default zone.
        return LocalDate.now().atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void aPointHasReachedItsTargetOncePastItAlongTheDirection() {
        Vector2 target = new Vector2(10, -5);
        Vector2 right = new Vector2(1, 0);
        // Only progress along the direction counts; the y gap between 0 and −5 plays no part. At 9
        // the point is short of 10, and at 10 or 11 it has reached it.
        assertFalse(new Vector2(9, 0).hasReached(target, right));
        assertTrue(new Vector2(10, 0).hasReached(target, right));
        assertTrue(new Vector2(11, 0).hasReached(target, right));
        // Going left, 11 has not yet come down to 10.
        assertFalse(new Vector2(11, 0).hasReached(target, new Vector2(-1, 0)));
    }

    @Test
    public void aTextureThatIsNotAPkmImageIsRefused() {
        SceneRun run = SceneRun.start();
        // The refusal comes without any frame being drawn, and its message names the PKM format.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> run.find("Sky").setBitmap("main", "images/android-logo-mask.png", "images/clock_font.png"));
        assertTrue(e.getMessage().contains("not a PKM image"));
    }
}
