/*
 * A mutable point or direction with public coordinates; set and copyFrom change it in place.
 */
package com.quatevo.leengl.math;

/** A mutable 2D point or direction in world units. */
public class Vector2 {
    public float x, y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other) {
        this(other.x, other.y);
    }

    public static Vector2 create() {
        return new Vector2(0, 0);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Vector2 o) {
        set(o.x, o.y);
    }

    public float distanceTo(Vector2 o) {
        return (float) Math.hypot(o.x - x, o.y - y);
    }

    /** True when this point is at or past target along direction. */
    public boolean hasReached(Vector2 target, Vector2 direction) {
        // Takes the dot product of the remaining offset with direction. At (5, 0), with target (4,
        // 0) along (1, 0), it is -1, so the target counts as reached.
        return (target.x - x) * direction.x + (target.y - y) * direction.y <= 0;
    }
}
