/*
 * Static random helpers over one shared Random, which refresh replaces with a new instance.
 */
package com.quatevo.leengl.math;

import java.util.Random;

/** Shared thread-safe random source. */
public class RandomUtils {
    private static volatile Random random = new Random();

    /** A value in [min, max). */
    public static int randomInt(int min, int max) {
        // max must exceed min, because Random.nextInt rejects a bound of zero or less.
        return min + random.nextInt(max - min);
    }

    public static float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static float random() {
        return random.nextFloat();
    }

    public static void refresh() {
        random = new Random();
    }
}
