/*
 * Wraps an Updatable as a Callable so an executor can run its update. setTime and setForced are
 * set before the task is submitted, and call passes those values on.
 */
package com.quatevo.leengl.animation.update;

import com.quatevo.leengl.wallpaper.Updatable;

import java.util.concurrent.Callable;

/** Runs one object's per-frame update on an executor. */
public class UpdateTask implements Callable<Object> {
    private final Updatable target;
    /**
     * Volatile so that values set by the submitting thread are seen by the executor thread.
     */
    private volatile long time;
    private volatile boolean forced;

    public UpdateTask(Updatable target) {
        this.target = target;
    }

    public Updatable getTarget() {
        return target;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public Object call() {
        target.update(time, forced);
        return null;
    }
}
