/*
 * A mutable rectangle with public edges in a y-up space, so height is top minus bottom and is
 * positive when top lies above bottom.
 */
package com.quatevo.leengl.geom;

/** An axis-aligned rectangle in world units, y up: top is above bottom. */
public class Rect {
    public float left, top, right, bottom;

    public Rect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect(Rect other) {
        this(other.left, other.top, other.right, other.bottom);
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }
}
