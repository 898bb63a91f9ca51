/*
 * Supplies the Context whose assets Mesh reads its textures from.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;

/** What meshes load their assets through. */
public interface Renderer {
    Context getContext();
}
