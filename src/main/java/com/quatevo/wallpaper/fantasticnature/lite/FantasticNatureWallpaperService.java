/*
 * Runs the wallpaper: each engine wraps a WallpaperView around its own scene, resumes and pauses
 * the view's GL thread as visibility changes, and releases the view when destroyed.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.quatevo.leengl.wallpaper.WallpaperView;

/** The live wallpaper: each engine draws a new FantasticNatureScene on its surface. */
public class FantasticNatureWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new SceneEngine();
    }

    public class SceneEngine extends Engine {

        WallpaperView view;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            view = new WallpaperView(FantasticNatureWallpaperService.this, new FantasticNatureScene(), isPreview()) {
                @Override
                public SurfaceHolder getHolder() {
                    // GLSurfaceView draws to whatever holder this returns, so it renders into the
                    // wallpaper's surface rather than a window of its own.
                    return getSurfaceHolder();
                }
            };
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                view.onResume();
            } else {
                // Pausing stops frames while hidden, and the view has asked to keep its EGL
                // context so textures survive.
                view.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            view.release();
        }
    }
}
