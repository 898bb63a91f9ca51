/*
 * Lets one mesh's uploaded texture ids be handed to another, by id.
 */
package com.quatevo.leengl.wallpaper;

/** Receives the texture ids of a mesh, by mesh id, to draw the same frames. */
public interface CacheDataListener {
    void onCacheData(String id, int[] data);
}
