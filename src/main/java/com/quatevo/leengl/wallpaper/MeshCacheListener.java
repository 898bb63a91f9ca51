/*
 * Called by replaceBitmaps once all of a mesh's named slots are uploaded.
 */
package com.quatevo.leengl.wallpaper;

/** Told when a mesh's textures are uploaded. */
public interface MeshCacheListener {
    void onMeshCacheData(Mesh mesh);
}
