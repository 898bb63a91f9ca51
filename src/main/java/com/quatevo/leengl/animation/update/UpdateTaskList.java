/*
 * Holds a scene's update tasks; removeFor drops every task whose target is the same object,
 * compared by identity.
 */
package com.quatevo.leengl.animation.update;

import java.util.ArrayList;

/** The update tasks of a scene. */
public class UpdateTaskList extends ArrayList<UpdateTask> {
    /** Removes the tasks that update target. */
    public void removeFor(Object target) {
        removeIf(t -> t.getTarget() == target);
    }
}
