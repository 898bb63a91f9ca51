/*
 * Turns elapsed uptime into a per-frame drift distance: tick is called once a frame, and
 * frameDistance returns strength times the milliseconds since the previous tick.
 */
package com.quatevo.leengl.animation;

import android.os.SystemClock;

/** Global wind: how far things drift each frame. */
public class Wind {
    private static volatile float strength = 1f;
    private static volatile float frameDistance;
    private static long lastTick = -1;

    public static void setStrength(float s) {
        strength = s;
    }

    public static float strength() {
        return strength;
    }

    /** Marks a frame: the distance is strength times the ms since the previous tick. */
    public static synchronized void tick() {
        long now = SystemClock.uptimeMillis();
        // The first tick has no previous time and yields 0; strength 0.02 over 16 ms gives 0.32.
        frameDistance = lastTick < 0 ? 0 : strength * (now - lastTick);
        lastTick = now;
    }

    public static float frameDistance() {
        return frameDistance;
    }
}
