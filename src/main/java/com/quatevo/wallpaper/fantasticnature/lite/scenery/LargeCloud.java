/*
 * Draws a cloud as two side-by-side ResizableMesh tiles whose position comes from a scrolling
 * layer of the scene and whose tint follows the day cycle. update refreshes the tint and, while a
 * scale animation runs, resizes and realigns the tiles. The resize only sets needCacheData, and
 * draw rebuilds the meshes before placing and drawing them. The scene is held weakly and cleared
 * on release.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class LargeCloud extends com.quatevo.leengl.wallpaper.SceneObject
{
    private WeakReference sceneRef;
    private int index;
    private String layerId;
    private float cloudSize;
    /**
     * Night tint; outside NIGHT and its two transitions, the cloud is drawn white.
     */
    private float hueColor[] = {
        0.416F, 0.522F, 0.694F
    };
    /**
     * Colour passed to the shader; updateHue sometimes fills it in place and sometimes replaces
     * the array.
     */
    private float rgb[] = new float[3];
    private float scale;
    private float endScale;
    private float scalePerMS;
    private long now;
    private boolean isAnimatingScale;
    private boolean needCacheData;
    private long lastTimeExecuteData;

    public LargeCloud(com.quatevo.leengl.wallpaper.Renderer renderer, com.quatevo.leengl.wallpaper.SceneBase scene, int shaderProgram, boolean smallParticles, int index, String layerId)
    {
        super(shaderProgram);
        scale = 1.0F;
        isAnimatingScale = false;
        needCacheData = false;
        lastTimeExecuteData = 0L;
        sceneRef = new WeakReference(scene);
        this.index = index;
        this.layerId = layerId;
        // Base tile size is 48, or 80 with smallParticles; animateScale multiplies it by scale.
        cloudSize = 48F;
        if (smallParticles)
            cloudSize = 80F;
        // Bitmaps use "Clouds/Earth/large_cloud<index>_p" plus the mesh id;
        // index 2 gives "Clouds/Earth/large_cloud2_p".
        String bitmapPrefix = "Clouds/Earth/large_cloud" + index + "_p";
        for (int j = 0; j < 2; j++)
        {
            super.addMesh(renderer, Integer.toString(j + 1), cloudSize, cloudSize);
            super.alignMesh(lastMeshId(), com.quatevo.leengl.wallpaper.Alignment.RightOf, previousMeshId());
            super.setBitmap(lastMeshId(), bitmapPrefix + lastMeshId() + ".pkm", bitmapPrefix + lastMeshId() + "_alpha.pkm");
            getResizableMesh(lastMeshId()).setLayer(0, 0);
            getResizableMesh(lastMeshId()).setLayer(1, 1);
        }

        // Depth is -50 minus index / 100, so index 3 sits at -50.03 and clouds with different
        // indexes get different depths.
        setDepth(-50F - (float)index / 100F);
    }

    @Override
    protected com.quatevo.leengl.wallpaper.Mesh createMesh(com.quatevo.leengl.wallpaper.Renderer renderer, float f, float f1)
    {
        return new com.quatevo.leengl.wallpaper.ResizableMesh(renderer, f, f1);
    }

    private void updateHue()
    {
        boolean transition = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().isTransition();
        if (!transition)
        {
            // Steady NIGHT uses the tint; every other steady phase is white.
            if (com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().equals(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.NIGHT))
            {
                System.arraycopy(hueColor, 0, rgb, 0, 3);
            } else
            {
                Arrays.fill(rgb, 1.0F);
            }
        } else
        if (com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().equals(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.DUSK) || com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().equals(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.DAWN))
        {
            // Only the two night transitions blend. DUSK goes from white to the tint,
            // and DAWN goes from the tint to white.
            float t = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.transitionProgress(0L);
            float sc[] = hueColor;
            float ec[] = {
                1.0F, 1.0F, 1.0F
            };
            float rv[] = new float[3];
            if (com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().equals(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey.DUSK))
            {
                sc = (new float[] {
                    1.0F, 1.0F, 1.0F
                });
                ec = hueColor;
            }
            // In DAWN with t at 0.5, the red channel is 0.416 * 0.5 + 1.0 * 0.5 = 0.708.
            for (int i = 0; i < 3; i++)
                rv[i] = sc[i] * (1.0F - t) + ec[i] * t;

            rgb = rv;
        } else
        {
            // Transitions other than DUSK and DAWN stay white.
            Arrays.fill(rgb, 1.0F);
        }
    }

    /**
     * Adds elapsed ms times scalePerMS to scale, so from 1.0 at 0.001 per ms, 100 ms gives 1.1.
     * Once scale reaches or passes endScale in the direction of travel, it is clamped and the
     * animation stops. With scalePerMS at zero, both tests pass and the animation keeps running
     * with no change.
     */
    private void animateScale()
    {
        scale += (float)(now - lastTimeExecuteData) * scalePerMS;
        if ((scalePerMS <= 0.0F || scale < endScale) && (scalePerMS >= 0.0F || scale > endScale))
        {
            isAnimatingScale = true;
        } else
        {
            scale = endScale;
            isAnimatingScale = false;
        }
        // The first tile is aligned against null and each later tile goes right of the one before,
        // matching the constructor's layout at the new size.
        String prevUniqueId = null;
        for (int i = 0; i < getMeshCount(); i++)
        {
            String uniqueId = getMeshId(i);
            getResizableMesh(uniqueId).setSize(new com.quatevo.leengl.math.Pair(Float.valueOf(cloudSize * scale), Float.valueOf(cloudSize * scale)));
            alignMesh(uniqueId, com.quatevo.leengl.wallpaper.Alignment.RightOf, prevUniqueId);
            prevUniqueId = uniqueId;
        }

        // The rebuild waits until draw.
        needCacheData = true;
    }

    @Override
    public void update(long time, boolean forced)
    {
        now = time;
        // On the first update the elapsed time is 0. lastTimeExecuteData is overwritten only after
        // animateScale has read it, which gives the time since the previous update.
        if (lastTimeExecuteData == 0L)
            lastTimeExecuteData = time;
        if (isAnimatingScale)
            animateScale();
        updateHue();
        lastTimeExecuteData = time;
    }

    @Override
    protected void applyUniforms(String uniqueId)
    {
        setUniform3f("hueColor", rgb[0], rgb[1], rgb[2]);
    }

    @Override
    public void loadTextures(String key, boolean force)
    {
    }

    @Override
    protected void applyTransform(String uniqueId)
    {
    }

    @Override
    public com.quatevo.leengl.wallpaper.Mesh getMesh(String key)
    {
        return getResizableMesh(key);
    }

    public com.quatevo.leengl.wallpaper.ResizableMesh getResizableMesh(String meshKey)
    {
        return (com.quatevo.leengl.wallpaper.ResizableMesh)super.getMesh(meshKey);
    }

    @Override
    public void draw()
    {
        if (needCacheData)
        {
            for (int i = 0; i < getMeshCount(); i++)
                getResizableMesh(getMeshId(i)).rebuild();

            needCacheData = false;
        }
        // layerId and index - 1 select this cloud's position, so cloud index 1 passes 0.
        com.quatevo.leengl.math.Vector2 pos = com.quatevo.leengl.animation.ScrollingLayer.positionOf(layerId, (com.quatevo.leengl.wallpaper.SceneBase)sceneRef.get(), index - 1);
        setPosition(pos.x, pos.y);
        super.draw();
    }

    @Override
    public void release()
    {
        // The weak scene reference is cleared before the meshes are released.
        sceneRef.clear();
        super.release();
    }

    @Override
    public String getName()
    {
        return "LargeCloud" + index;
    }
}
