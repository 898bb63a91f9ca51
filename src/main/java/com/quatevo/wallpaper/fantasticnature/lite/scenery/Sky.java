/*
 * Sizes and draws one sky mesh with two bitmap slots and swaps its shader with the day phase. When
 * forced, loadTextures registers each phase's texture pair with DayCycle; it then loads the
 * current pair into the mesh. update acts only when forced, switching between steadyShader with
 * slot 0 visible and transitionShader with both slots visible. During a transition, applyUniforms
 * supplies transitionFactor from DayCycle's progress.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

// Sky mesh drawn behind the background; blends the sky textures of the
// current day phase while a phase transition is running.
public class Sky extends com.quatevo.leengl.wallpaper.SceneObject
{
    private int steadyShader;
    private int transitionShader;
    private boolean isLandscape;

    public Sky(com.quatevo.leengl.wallpaper.Renderer renderer, int steadyShader, int transitionShader, boolean landscape, boolean parallax, float parallaxL)
    {
        // Shader 0 goes to the base constructor, and setShader(steadyShader) below replaces it.
        super(0);
        isLandscape = landscape;
        this.steadyShader = steadyShader;
        this.transitionShader = transitionShader;
        // Mesh size is 220 in portrait and 380 in landscape; with parallax, portrait at parallaxL
        // 0.5 gives 220 + 90 = 310.
        float mW = 220F;
        if (parallax)
        {
            if (landscape)
                mW = 380F + 260F * parallaxL;
            else
                mW = 220F + 180F * parallaxL;
        } else
        if (landscape)
            mW = 380F;
        super.addMesh(renderer, "main", mW, mW);
        super.alignMesh(lastMeshId(), com.quatevo.leengl.wallpaper.Alignment.RightOf, null);
        // At -100 the sky sits behind the background at -30 and the large clouds near -50.
        setDepth(-100F);
        setShader(steadyShader);
    }

    @Override
    protected com.quatevo.leengl.wallpaper.Mesh createMesh(com.quatevo.leengl.wallpaper.Renderer renderer, float f, float f1)
    {
        return new com.quatevo.wallpaper.mesh.LayeredMesh(renderer, f, f1);
    }

    @Override
    public void update(long time, boolean forced)
    {
        // Unforced updates change nothing, so shader and bitmaps follow the phase only on forced
        // calls.
        if (!forced)
            return;
        boolean transition = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().isTransition();
        // index holds a shader program id, not a bitmap slot.
        int index;
        if (!transition)
        {
            // Outside transitions, steadyShader is used with one visible bitmap. Slot 0
            // is reset and refilled from DayCycle.firstSkyTexture(), as loadTextures shows it.
            index = steadyShader;
            getLayeredMesh("main").setBitmapVisible(1, false);
            resetBitmap("main", 0);
            replaceBitmaps("main", new String[] {
                com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.firstSkyTexture()
            });
        } else
        {
            // During a transition, both bitmaps are shown with transitionShader.
            index = transitionShader;
            // Slot 1 keeps the second texture loaded by the last loadTextures call; it is not
            // replaced here.
            getLayeredMesh("main").setBitmapVisible(1, true);
        }
        setShader(index);
    }

    @Override
    protected void applyUniforms(String uniqueId)
    {
        // transitionFactor is set only during transitions, while transitionShader is
        // bound.
        if (!com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().isTransition())
            return;
        // transitionFactor is the same progress value the other scenery uses for colour blending.
        setUniform1f("transitionFactor", com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.transitionProgress(0L));
    }

    @Override
    public void loadTextures(String key, boolean force)
    {
        if (force)
        {
            // Register the sky textures of every day phase for this scene.
            String base = "Sky/" + key;
            // A steady phase and the transition after it share one texture pair. NOON and
            // AFTERNOON both go from sky_day to sky_sunset, under "Sky/<key>/".
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.SUNRISE, base + "/sky_sunrise.pkm", base + "/sky_day.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.MORNING, base + "/sky_sunrise.pkm", base + "/sky_day.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.NOON, base + "/sky_day.pkm", base + "/sky_sunset.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.AFTERNOON, base + "/sky_day.pkm", base + "/sky_sunset.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.SUNSET, base + "/sky_sunset.pkm", base + "/sky_night.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.DUSK, base + "/sky_sunset.pkm", base + "/sky_night.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.NIGHT, base + "/sky_night.pkm", base + "/sky_sunrise.pkm");
            com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.setSkyTextures(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.DAWN, base + "/sky_night.pkm", base + "/sky_sunrise.pkm");
        }
        // These steps run even when force is false, reloading the mesh from the pairs already
        // registered.
        clearBitmaps();
        setBitmap("main", com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.firstSkyTexture(), com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.secondSkyTexture());
        // Slots 0 and 1 get layers 0 and 1, the same mapping the other scenery uses.
        getLayeredMesh("main").setLayer(0, 0);
        getLayeredMesh("main").setLayer(1, 1);
        // Shader and slot-1 visibility are set here as well, so the sky matches the phase before
        // the next forced update.
        if (com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().isTransition())
        {
            setShader(transitionShader);
            getLayeredMesh("main").setBitmapVisible(1, true);
        } else
        {
            setShader(steadyShader);
            getLayeredMesh("main").setBitmapVisible(1, false);
        }
    }

    @Override
    public com.quatevo.leengl.wallpaper.Mesh getMesh(String key)
    {
        return getLayeredMesh(key);
    }

    public com.quatevo.wallpaper.mesh.LayeredMesh getLayeredMesh(String meshKey)
    {
        return (com.quatevo.wallpaper.mesh.LayeredMesh)super.getMesh(meshKey);
    }

    @Override
    public void draw()
    {
        // Landscape moves the sky to -40 in y; portrait keeps it at the origin.
        setPosition(0.0F, isLandscape ? -40F : 0.0F);
        super.draw();
    }

    @Override
    public String getName()
    {
        return "Sky";
    }
}
