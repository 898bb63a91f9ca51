/*
 * setSize only stores the new width and height; the vertex buffer keeps the old quad until rebuild
 * runs, so call them in that order.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.math.Pair;

/** A mesh whose size can change; rebuild() applies the new size to its vertices. */
public class ResizableMesh extends Mesh {

    public ResizableMesh(Renderer renderer, float width, float height) {
        super(renderer, width, height);
    }

    public void setSize(Pair<Float, Float> size) {
        width = size.first;
        height = size.second;
    }

    public void rebuild() {
        build();
    }
}
