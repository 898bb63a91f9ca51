/*
 * Implemented by SceneObject and run through UpdateTask's call.
 */
package com.quatevo.leengl.wallpaper;

/** Something that advances once a frame; forced is true on the frame the day cycle changed. */
public interface Updatable {
    void update(long time, boolean forced);
}
