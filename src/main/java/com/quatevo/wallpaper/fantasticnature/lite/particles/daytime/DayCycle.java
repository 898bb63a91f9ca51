/*
 * Keeps one process-wide phase of the day in static state guarded by the class lock. update(time)
 * takes the fixed phase if one is set, else the phase whose hour range holds the local time of
 * day, and records whether that differs from the last call. Colours and pairs of sky texture names
 * are registered per phase and read back for whichever phase update last chose. So setters come
 * first, then update, then currentColor(), the sky textures and transitionProgress(), which all
 * follow current.
 */
package com.quatevo.wallpaper.fantasticnature.lite.particles.daytime;

import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;

/** The current phase of the day from the local clock (or a fixed phase), with its colours and sky textures. */
public class DayCycle {
    /**
     * Milliseconds in a day; every time of day here is reduced modulo this.
     */
    private static final long DAY_MS = 86_400_000L;
    private static final float[] WHITE = {1f, 1f, 1f};
    private static final Map<ColorKey, float[]> COLORS = new EnumMap<>(ColorKey.class);
    private static final Map<ColorKey, String[]> SKIES = new EnumMap<>(ColorKey.class);
    /**
     * Starts at NOON, so current() and the getters read NOON before any update.
     */
    private static ColorKey current = ColorKey.NOON;
    private static ColorKey fixedKey;
    /**
     * False until the first update, so that first call always reports a change.
     */
    private static boolean updated;
    /**
     * Result of the last update, kept for hasChanged().
     */
    private static boolean changed;

    public static synchronized void setColor(ColorKey key, float[] color) {
        COLORS.put(key, color);
    }

    /** The colour set for key, white if none. */
    public static synchronized float[] colorOf(ColorKey key) {
        float[] c = COLORS.get(key);
        return c == null ? WHITE : c;
    }

    public static synchronized float[] currentColor() {
        return colorOf(current);
    }

    public static synchronized void setFixed(ColorKey key, boolean fixed) {
        // The key is dropped when fixed is false, so any call with false clears the fixed phase.
        fixedKey = fixed ? key : null;
    }

    public static synchronized boolean isFixedTime() {
        return fixedKey != null;
    }

    public static synchronized ColorKey current() {
        return current;
    }

    /** Sets current() for epoch ms time (0 = now); returns whether it changed since the last update. */
    public static synchronized boolean update(long time) {
        ColorKey key = fixedKey != null ? fixedKey : phaseAt(msOfDay(time));
        // E.g. updates at 02:00 and then 03:00 both give NIGHT, so the second returns false.
        changed = !updated || key != current;
        updated = true;
        current = key;
        return changed;
    }

    public static synchronized boolean hasChanged() {
        return changed;
    }

    /** Share (0..1) of the current phase gone by at epoch ms time (0 = now). */
    public static synchronized float transitionProgress(long time) {
        long start = current.start().toMillis();
        // floorMod keeps spans positive across midnight: for NIGHT, (5 h − 21 h) mod 24 h = 8 h,
        // and at 02:00 the time gone is (2 h − 21 h) mod 24 h = 5 h, so progress is 5/8.
        long span = Math.floorMod(current.end().toMillis() - start, DAY_MS);
        long gone = Math.floorMod(msOfDay(time) - start, DAY_MS);
        // A time outside the current phase wraps to more than its span and is capped at 1.
        return Math.min(1f, (float) gone / span);
    }

    public static synchronized void setSkyTextures(ColorKey key, String first, String second) {
        SKIES.put(key, new String[] {first, second});
    }

    public static synchronized String firstSkyTexture() {
        String[] s = SKIES.get(current);
        // Null when no pair was set for the current phase.
        return s == null ? null : s[0];
    }

    public static synchronized String secondSkyTexture() {
        String[] s = SKIES.get(current);
        return s == null ? null : s[1];
    }

    private static long msOfDay(long time) {
        long t = time == 0 ? System.currentTimeMillis() : time;
        // The zone offset at t, daylight saving included, shifts UTC to local time before the day
        // is cut off; e.g. 23:00 UTC at UTC+2 gives 01:00, that is 3,600,000 ms.
        return Math.floorMod(t + TimeZone.getDefault().getOffset(t), DAY_MS);
    }

    private static ColorKey phaseAt(long ms) {
        for (ColorKey k : ColorKey.values()) {
            long s = k.start().toMillis(), e = k.end().toMillis();
            // Ranges are half-open; a wrapping range (start above end) matches on either side of
            // midnight, and the first hit in declaration order wins.
            if (k != ColorKey.EVENING && (s <= e ? ms >= s && ms < e : ms >= s || ms < e)) {
                return k;
            }
        }
        // The non-EVENING ranges cover all 24 hours, so values from msOfDay never reach this.
        return ColorKey.NIGHT;
    }
}
