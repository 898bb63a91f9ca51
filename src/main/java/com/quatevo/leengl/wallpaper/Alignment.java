/*
 * Its only value, RightOf, places a mesh beside the previous one.
 */
package com.quatevo.leengl.wallpaper;

/** Where a mesh is placed against another one. */
public enum Alignment {
    RightOf
}
