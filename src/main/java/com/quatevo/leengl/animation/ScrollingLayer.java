/*
 * Keeps rows of cells that drift right and wrap inside [left, left + width), each cell at a random
 * height in its band. create registers layers under a scene's hash code and an id. update moves
 * every cell by speed times Wind.frameDistance() each frame, positionOf reads a cell back, and
 * clearAll drops a scene's layers. All access locks on the class, so setCell, update and
 * positionOf can run on different threads.
 */
package com.quatevo.leengl.animation;

import com.quatevo.leengl.math.RandomUtils;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.HashMap;
import java.util.Map;

/** Cells that the wind carries right across a band, wrapping around; registered per scene and id. */
public class ScrollingLayer {
    /**
     * Keyed by scene.hashCode() and then by id; calling create with an id already in use replaces
     * that layer.
     */
    private static final Map<Integer, Map<String, ScrollingLayer>> LAYERS = new HashMap<>();

    private final float[] xs, ys;
    private final float width, left, y, height, speed;

    private ScrollingLayer(int cells, float width, float left, float y, float height, float speed) {
        xs = new float[cells];
        ys = new float[cells];
        this.width = width;
        this.left = left;
        this.y = y;
        this.height = height;
        this.speed = speed;
    }

    public static synchronized ScrollingLayer create(String id, SceneBase scene, int cells, float width,
            float left, float y, float height, float speed) {
        ScrollingLayer layer = new ScrollingLayer(cells, width, left, y, height, speed);
        LAYERS.computeIfAbsent(scene.hashCode(), k -> new HashMap<>()).put(id, layer);
        return layer;
    }

    public void setCell(int i, float x, float offset) {
        synchronized (ScrollingLayer.class) {
            xs[i] = wrap(x + offset);
            ys[i] = RandomUtils.randomFloat(y, y + height);
        }
    }

    public static synchronized void update(String id, SceneBase scene) {
        ScrollingLayer layer = find(id, scene);
        if (layer == null) {
            return;
        }
        // Wind.tick must run earlier in the same frame, or the previous frame's distance is
        // applied again.
        float d = layer.speed * Wind.frameDistance();
        for (int i = 0; i < layer.xs.length; i++) {
            layer.xs[i] = layer.wrap(layer.xs[i] + d);
        }
    }

    public static synchronized Vector2 positionOf(String id, SceneBase scene, int index) {
        ScrollingLayer layer = find(id, scene);
        return layer == null ? null : new Vector2(layer.xs[index], layer.ys[index]);
    }

    public static synchronized void clearAll(SceneBase scene) {
        LAYERS.remove(scene.hashCode());
    }

    private static ScrollingLayer find(String id, SceneBase scene) {
        Map<String, ScrollingLayer> layers = scene == null ? null : LAYERS.get(scene.hashCode());
        return layers == null ? null : layers.get(id);
    }

    private float wrap(float x) {
        // Example: left -10, width 20 and x -12 give m -2, which is lifted to 18, so the result is
        // 8; x 15 gives m 5 and a result of -5.
        float m = (x - left) % width;
        return left + (m < 0 ? m + width : m);
    }
}
