/*
 * Lists the day's phases in clock order. Each phase turns its start and end hours into Durations
 * since midnight and carries a flag that marks the four transition phases: DAWN, MORNING,
 * AFTERNOON and DUSK.
 */
package com.quatevo.wallpaper.fantasticnature.lite.particles.daytime;

import java.time.Duration;

/** Phases of the day with their local start and end times; EVENING only carries a colour. */
public enum ColorKey {
    /**
     * NIGHT's end (5 h) is below its start (21 h), so it is the one range that wraps past
     * midnight.
     */
    NIGHT(21, 5, false),
    DAWN(5, 6, true),
    SUNRISE(6, 7, false),
    MORNING(7, 9, true),
    NOON(9, 16, false),
    AFTERNOON(16, 18, true),
    SUNSET(18, 19, false),
    DUSK(19, 21, true),
    /**
     * Same hours as SUNSET; DayCycle.phaseAt skips it, so the clock never selects it.
     */
    EVENING(18, 19, false);

    private final Duration start;
    private final Duration end;
    private final boolean transition;

    ColorKey(int startHour, int endHour, boolean transition) {
        start = Duration.ofHours(startHour);
        end = Duration.ofHours(endHour);
        this.transition = transition;
    }

    public boolean isTransition() {
        return transition;
    }

    /** The following phase; DUSK and EVENING lead to NIGHT. */
    public ColorKey next() {
        // NIGHT (ordinal 0) leads to DAWN, while DUSK and EVENING, the last two ordinals, both
        // return NIGHT.
        return ordinal() >= DUSK.ordinal() ? NIGHT : values()[ordinal() + 1];
    }

    /** Time since midnight the phase starts. */
    public Duration start() {
        return start;
    }

    /** Time since midnight the phase ends; before start() when it wraps midnight. */
    public Duration end() {
        return end;
    }
}
