/*
 * value changes by rate times the elapsed ms on each update and snaps to target once it reaches or
 * passes it in the direction of rate. A rate of 0 leaves value unchanged.
 */
package com.quatevo.leengl.motion;

/** Moves a scale from 1 toward a target at a fixed rate per ms, stopping there. */
public class ScaleAnimator {
    public float value = 1f;
    private final float rate;
    private float target = 1f;

    public ScaleAnimator(float ratePerMs) {
        rate = ratePerMs;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public void update(long now, long last) {
        value += rate * (now - last);
        if (rate > 0 ? value >= target : rate < 0 && value <= target) {
            value = target;
        }
    }
}
