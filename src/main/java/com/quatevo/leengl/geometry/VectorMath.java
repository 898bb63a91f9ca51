/*
 * Stateless helpers that never modify their arguments; delta, normalize and advance combine to
 * move a point toward another.
 */
package com.quatevo.leengl.geometry;

import com.quatevo.leengl.math.Vector2;

/** Vector helpers that return new vectors. */
public class VectorMath {
    /** b - a. */
    public static Vector2 delta(Vector2 a, Vector2 b) {
        return new Vector2(b.x - a.x, b.y - a.y);
    }

    /** Unit vector along v; a zero vector stays zero. */
    public static Vector2 normalize(Vector2 v) {
        float len = (float) Math.hypot(v.x, v.y);
        // Example: (3, 4) has length 5 and becomes (0.6, 0.8).
        return len == 0 ? Vector2.create() : new Vector2(v.x / len, v.y / len);
    }

    /** start + dir * distance. */
    public static Vector2 advance(Vector2 start, Vector2 dir, float distance) {
        // With a unit dir, the result lies exactly distance units from start.
        return new Vector2(start.x + dir.x * distance, start.y + dir.y * distance);
    }
}
