package com.quatevo.leengl.animation.update;

import com.quatevo.leengl.wallpaper.Updatable;

import java.util.concurrent.Callable;

/** Runs one object's per-frame update on an executor. */
public class UpdateTask implements Callable<Object> {
    private final Updatable target;
    private volatile long time;
    private volatile boolean dayState;

    public UpdateTask(Updatable target) {
        this.target = target;
    }

    public Updatable getTarget() {
        return target;
    }

    public void setDayState(boolean dayState) {
        this.dayState = dayState;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public Object call() {
        target.update(time, dayState);
        return null;
    }
}
