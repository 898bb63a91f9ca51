/*
 * Example: 1500 ms and 200 ms give 1300, and the order of the arguments does not matter.
 */
package com.quatevo.leengl.util;

import java.time.Duration;

/** Time helpers. */
public class TimeUtil {
    /** The absolute difference of a and b in milliseconds. */
    public static long millisBetween(Duration a, Duration b) {
        return Math.abs(a.toMillis() - b.toMillis());
    }
}
