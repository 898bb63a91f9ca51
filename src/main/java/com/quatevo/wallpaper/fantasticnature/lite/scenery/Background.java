/*
 * Builds a backdrop from two side-by-side LayeredMesh tiles, each given a colour bitmap and an
 * alpha bitmap, and tints it with the day-cycle colour. The constructor sizes the tiles from
 * orientation and parallax strength and fixes the vertical offset. Each frame, update refreshes
 * hueColor from DayCycle, applyUniforms hands it to the shader, and draw places the object at (0,
 * yOffset) before drawing.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

public class Background extends com.quatevo.leengl.wallpaper.SceneObject
{
    private float hueColor[];
    private float yOffset;
    private boolean isLandscape;
    private boolean parallax;

    public Background(com.quatevo.leengl.wallpaper.Renderer renderer, int shaderProgram, boolean landscape, boolean parallax, float parallaxL)
    {
        super(shaderProgram);
        hueColor = new float[3];
        isLandscape = landscape;
        this.parallax = parallax;
        // Tile size is 22 in portrait and 56 in landscape; with parallax it grows with parallaxL,
        // so landscape with parallaxL 0.5 gives 56 + 5 = 61.
        float mW = 22F;
        if (parallax)
        {
            if (landscape)
                mW = 56F + 10F * parallaxL;
            else
                mW = 22F + 7F * parallaxL;
        } else
        if (landscape)
            mW = 56F;
        for (int j = 0; j < 2; j++)
        {
            super.addMesh(renderer, Integer.toString(j + 1), mW, mW);
            super.alignMesh(lastMeshId(), com.quatevo.leengl.wallpaper.Alignment.RightOf, previousMeshId());
            // Mesh ids are "1" and "2", so the files are Background/background_p1.pkm with
            // background_p1_alpha.pkm, and the same pair for p2.
            String prefix = "Background/background_p" + lastMeshId();
            super.setBitmap(lastMeshId(), prefix + ".pkm", prefix + "_alpha.pkm");
            // Layers 0 and 1 follow the order in which setBitmap received the colour file and the
            // alpha file.
            getLayeredMesh(lastMeshId()).setLayer(0, 0);
            getLayeredMesh(lastMeshId()).setLayer(1, 1);
        }

        setDepth(-30F);
        // This runs last because updateYOffset reads the parallax and isLandscape fields set
        // above.
        updateYOffset(parallaxL);
    }

    /**
     * Without parallax the offset is -18; with it, parallaxL 1 gives -22 in portrait and -23 in
     * landscape.
     */
    private void updateYOffset(float parallaxL)
    {
        if (parallax)
            yOffset = -18F + (isLandscape ? -5F : -4F) * parallaxL;
        else
            yOffset = -18F;
    }

    @Override
    protected com.quatevo.leengl.wallpaper.Mesh createMesh(com.quatevo.leengl.wallpaper.Renderer renderer, float f, float f1)
    {
        return new com.quatevo.wallpaper.mesh.LayeredMesh(renderer, f, f1);
    }

    @Override
    public void update(long time, boolean forced)
    {
        // Outside a transition, the current hue is copied;
        // during one, it blends linearly toward the next phase's hue by t.
        boolean transition = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().isTransition();
        if (!transition)
        {
            System.arraycopy(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.currentColor(), 0, hueColor, 0, 3);
            return;
        }
        // With t at 0.25, each channel is 75% of the current colour plus 25% of the next phase's
        // colour.
        float t = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.transitionProgress(0L);
        float sc[] = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.currentColor();
        float ec[] = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.colorOf(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().next());
        hueColor[0] = sc[0] * (1.0F - t) + ec[0] * t;
        hueColor[1] = sc[1] * (1.0F - t) + ec[1] * t;
        hueColor[2] = sc[2] * (1.0F - t) + ec[2] * t;
    }

    @Override
    protected void applyUniforms(String uniqueId)
    {
        setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
    }

    /**
     * Left empty because both bitmaps are assigned once in the constructor.
     */
    @Override
    public void loadTextures(String key, boolean force)
    {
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
        setPosition(0.0F, yOffset);
        super.draw();
    }

    @Override
    public String getName()
    {
        return "MainBackground";
    }
}
