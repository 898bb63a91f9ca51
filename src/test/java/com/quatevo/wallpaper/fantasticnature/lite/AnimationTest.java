/*
 * Robolectric tests that draw the scene through SceneRun on a simulated clock and check how things
 * move over time. Clouds drift with the wind and wrap around, leaves fall, spin and respawn, birds
 * fly between edges and rest, and the sun's streak turns. Positions come from Probe, while
 * rotation and scale are read from the meshes' model matrices.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.leengl.wallpaper.Probe;
import com.quatevo.wallpaper.fantasticnature.lite.particles.ParticlePool;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    @Test
    public void cloudsMoveRightWithTheWindAndWrapToTheLeftOfTheirLayer() {
        SceneRun run = SceneRun.start("wind", "storm").frames(1, 100);
        float[] before = new float[4];
        for (int i = 0; i < 4; i++) {
            before[i] = run.x("SmallCloud" + (i + 1));
        }
        run.frames(30, 100);
        boolean wrapped = false;
        for (int i = 0; i < 4; i++) {
            // 3000 ms at strength 6 and speed 0.004, in the layer [-120, 120).
            float moved = before[i] + 3000 * 6 * 0.004f;
            // E.g. a cloud at 60 goes to 132, past 120, so it is expected at 132 − 240 = −108.
            float expected = moved >= 120 ? moved - 240 : moved;
            assertEquals(expected, run.x("SmallCloud" + (i + 1)), 1e-3f);
            wrapped |= moved >= 120;
        }
        // At least one cloud must have wrapped, so the wrap branch is really exercised.
        assertTrue(wrapped);
    }

    @Test
    public void leavesFallFromTheTopOfTheirBoxWhileSpinningAndRespawn() {
        SceneRun run = SceneRun.start().frames(1, 100);
        String leaf = "falling_leavesLeaf1";
        assertEquals(-6, run.y(leaf), 0);
        float angle = ParticlePool.getAngle("falling_leaves", run.scene, 0);
        float lowest = 0;
        boolean respawned = false;
        boolean spun = false;
        // Up to 150 frames, 15 s, waiting for the leaf to jump back up.
        for (int i = 0; i < 150 && !respawned; i++) {
            float y = run.y(leaf);
            run.frames(1, 100);
            // A rise in y marks a respawn, which must put the leaf back at the top, −6.
            if (run.y(leaf) > y) {
                respawned = true;
                assertEquals(-6, run.y(leaf), 0);
            } else {
                lowest = run.y(leaf);
                // A non-zero m[1] shows the model matrix is turned; it is the term angle() below
                // reads.
                spun |= ParticlePool.getAngle("falling_leaves", run.scene, 0) != angle
                        && run.mesh(leaf, "leaf").getModelMatrix()[1] != 0;
            }
        }
        assertTrue(respawned);
        // The leaf must have fallen at least 12 units below its start before it respawned.
        assertTrue(lowest <= -18);
        assertTrue(spun);
    }

    @Test
    public void aBirdFliesEdgeToEdgeGrowingFacingItsWayThenRestsAndFliesAgain() {
        SceneRun run = SceneRun.start().frames(1, 100);
        Mesh mesh = run.mesh("EagleBird1", "bird");
        float x = run.x("EagleBird1");
        float y = run.y("EagleBird1");
        float scale = 1;
        int still = 0;
        int rests = 0;
        List<String> frame = Probe.shown(mesh);
        boolean animated = false;
        for (int i = 0; i < 500 && rests < 2; i++) {
            run.frames(1, 100);
            float nx = run.x("EagleBird1");
            float ny = run.y("EagleBird1");
            float s = mesh.getModelMatrix()[0];
            animated |= !frame.equals(Probe.shown(mesh));
            // still counts the frames in a row in which the bird has not moved.
            if (nx == x && ny == y) {
                // still++ == 0 holds only on the first motionless frame, so each rest is checked
                // and counted once: it must be at x = ±45 and scale 3.
                if (still++ == 0) {
                    assertEquals(45, Math.abs(nx), 0);
                    assertEquals(3, s, 1e-3f);
                    rests++;
                }
            } else if (Math.abs(nx - x) < 5) {
                // A rest must have lasted at least 30 frames, 3 s at 100 ms, before the bird moves
                // again.
                assertTrue(still == 0 || still >= 30);
                assertEquals(nx < x, Probe.mirrored(mesh));
                // Right after a rest the bird starts again below scale 1.1; in flight its scale
                // never shrinks from one frame to the next.
                assertTrue(still > 0 ? s < 1.1f : s >= scale);
                still = 0;
            }
            x = nx;
            y = ny;
            scale = s;
        }
        assertEquals(2, rests);
        assertTrue(animated);
        // A follower shows one frame, its colour and alpha, out of the leader's textures.
        List<Integer> follower = Probe.shownTextures(run.mesh("EagleBird2", "bird"));
        assertEquals(2, follower.size());
        for (int texture : follower) {
            assertTrue(Arrays.stream(mesh.getCacheData()).anyMatch(t -> t == texture));
        }
    }

    @Test
    public void theSunStreakTurnsWhileTheDayStaysAtNoon() {
        SceneRun run = SceneRun.start().frames(1, 100);
        float before = angle(run.mesh("Sun", "streak"));
        run.frames(10, 100);
        // Ten frames of 100 ms are 1 s, in which the streak's angle falls by exactly 1 degree
        // while the sun disc stays unturned.
        assertEquals(before - 1, angle(run.mesh("Sun", "streak")), 1e-3f);
        assertEquals(0, angle(run.mesh("Sun", "sun")), 0);
        assertEquals(ColorKey.NOON, DayCycle.current());
        assertTrue(run.find("Sun").visible);
        assertEquals(20, run.x("Sun"), 0);
        assertEquals(55, run.y("Sun"), 0);
        // With the day fixed at NOON every update yields the same phase, so only the very first
        // update reports a change.
        assertFalse(DayCycle.hasChanged());
    }

    /**
     * Rotation in degrees from the first column of the model matrix; a uniform scale on m[0] and
     * m[1] cancels in atan2. E.g. m[0] = 0.866 and m[1] = −0.5 give −30.
     */
    private static float angle(Mesh mesh) {
        float[] m = mesh.getModelMatrix();
        return (float) Math.toDegrees(Math.atan2(m[1], m[0]));
    }
}
