/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.quatevo.wallpaper.fantasticnature.lite.particles;

class ParticleUtil {
}
