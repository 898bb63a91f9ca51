/*
 * Each method reads one piece of engine state straight from a SceneObject or Mesh. The two list
 * methods walk the mesh's bitmaps in order and keep only those that are visible and have a
 * non-zero texture id.
 */
package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.List;

/** Test helper: reads the engine state that the scene keeps inside this package. */
public class Probe {

    public static float[] position(SceneObject object) {
        // A new array on each call, so a caller can keep it as a snapshot across frames.
        return new float[] { object.x, object.y };
    }

    public static float depth(SceneObject object) {
        return object.getDepth();
    }

    public static float width(Mesh mesh) {
        return mesh.width;
    }

    public static boolean mirrored(Mesh mesh) {
        return mesh.mirrored;
    }

    /** The asset names of the mesh's visible bitmaps. */
    public static List<String> shown(Mesh mesh) {
        List<String> names = new ArrayList<>();
        for (Mesh.Bitmap b : mesh.bitmaps) {
            // Both tests are needed: a visible bitmap with texture 0 is still left out.
            if (b.visible && b.texture != 0) {
                names.add(b.name);
            }
        }
        return names;
    }

    /** The texture ids of the mesh's visible bitmaps. */
    public static List<Integer> shownTextures(Mesh mesh) {
        List<Integer> ids = new ArrayList<>();
        for (Mesh.Bitmap b : mesh.bitmaps) {
            // Same walk and filter as shown(), so the two lists line up index for index.
            if (b.visible && b.texture != 0) {
                ids.add(b.texture);
            }
        }
        return ids;
    }
}
