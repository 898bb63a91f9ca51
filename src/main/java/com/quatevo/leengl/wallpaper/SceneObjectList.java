/*
 * Holds a scene's drawables, skips null entries in every lookup, and sorts them by depth so they
 * are drawn back to front.
 */
package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.Comparator;

/** The drawables of a scene, in drawing order. */
public class SceneObjectList extends ArrayList<SceneObject> {

    /** Whether every object's textures are up. */
    public boolean isLoaded() {
        for (SceneObject object : this) {
            if (object != null && !object.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    public SceneObject findByName(String name) {
        for (SceneObject object : this) {
            // Needs an exact match, and the first one in list order wins.
            if (object != null && object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    /** The objects whose names contain part. */
    public ArrayList<SceneObject> findAllByName(String part) {
        ArrayList<SceneObject> found = new ArrayList<>();
        for (SceneObject object : this) {
            if (object != null && object.getName().contains(part)) {
                found.add(object);
            }
        }
        return found;
    }

    /** Orders the objects back to front, so blending sees what lies behind. */
    public void refresh() {
        // Ascending depth puts the most negative depth first, which is the farthest from a camera
        // looking down -z. List.sort is stable, so equal depths keep their order.
        sort(Comparator.comparingDouble(SceneObject::getDepth));
    }
}
