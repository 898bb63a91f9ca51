/*
 * Static factors read by motion code: density from the display metrics, spread as surface width
 * over height, and speed taken from the wind strength.
 */
package com.quatevo.leengl.util;

import com.quatevo.leengl.animation.Wind;

/** Display and surface factors that scale motion. */
public class Screen {
    private static volatile float density = 1f;
    private static volatile float spread = 1f;

    public static void setDensity(float d) {
        density = d;
    }

    public static void setSurfaceSize(int width, int height) {
        // A zero height gives 1; a 1080 by 1920 surface gives 0.5625.
        spread = height > 0 ? (float) width / height : 1f;
    }

    public static float densityScale() {
        return density;
    }

    public static float speedScale() {
        return Wind.strength();
    }

    public static float spreadScale() {
        return spread;
    }
}
