/*
 * Adds flip(), which toggles the inherited mirrored flag and calls build(); two flips restore the
 * original orientation.
 */
package com.quatevo.wallpaper.mesh;

import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.leengl.wallpaper.Renderer;

/** A mesh whose bitmaps stack on texture units, which can be mirrored horizontally. */
public class LayeredMesh extends Mesh {

    public LayeredMesh(Renderer renderer, float width, float height) {
        super(renderer, width, height);
    }

    public void flip() {
        mirrored = !mirrored;
        build();
    }
}
