/*
 * Holds two final references; the objects they point to can still change.
 */
package com.quatevo.leengl.math;

/** An immutable pair of values. */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
