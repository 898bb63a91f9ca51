/*
 * Draws one leaf sprite whose position and rotation come from a ParticlePool entry chosen by
 * leafName, scene and index, and tints it with the day-cycle colour. draw skips the leaf when the
 * pool gives no position, and applyTransform skips the rotation when the angle is NaN. The scene
 * is held weakly and cleared on release.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

import java.lang.ref.WeakReference;

public class Leaf extends com.quatevo.leengl.wallpaper.SceneObject
{
    private WeakReference scene;
    private String leafName;
    private int index;
    private float hueColor[] = new float[3];

    public Leaf(com.quatevo.leengl.wallpaper.Renderer renderer, com.quatevo.leengl.wallpaper.SceneBase scene, int shaderProgram, boolean large, int index, String name, String bitmapName, int count)
    {
        super(shaderProgram);
        this.scene = new WeakReference(scene);
        this.index = index;
        leafName = name;
        // Sprite size is 0.5, or 0.75 for large leaves.
        float f = 0.5f;
        if (large)
            f = 0.75f;
        super.addMesh(renderer, "leaf", f, f);
        super.positionMesh(lastMeshId(), com.quatevo.leengl.math.Vector2.create(), null);
        // With a count, the bitmap suffix cycles through 1 to count by index. Index 5 with count 3
        // gives 5/3, fraction 0.667, round(2.0) = 2 and suffix 3, while index 3 gives fraction 0
        // and suffix 1. A count of -1 keeps bitmapName unchanged.
        if (count != -1)
        {
            float ori = (float)index / (float)count;
            ori -= Math.floor(ori);
            int idx = Math.round((float)count * ori);
            bitmapName = bitmapName + (idx + 1);
        }
        super.setBitmap(lastMeshId(), bitmapName + ".pkm", bitmapName + "_alpha.pkm");
        getLayeredMesh(lastMeshId()).setLayer(0, 0);
        getLayeredMesh(lastMeshId()).setLayer(1, 1);
    }

    @Override
    protected com.quatevo.leengl.wallpaper.Mesh createMesh(com.quatevo.leengl.wallpaper.Renderer renderer, float f, float f1)
    {
        return new com.quatevo.wallpaper.mesh.LayeredMesh(renderer, f, f1);
    }

    @Override
    public void update(long time, boolean forced)
    {
        // Copies the current colour outside a transition; during one, it mixes toward the next
        // phase's colour by t, so t at 0.5 gives the midpoint.
        if (!com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().isTransition())
        {
            System.arraycopy(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.currentColor(), 0, hueColor, 0, 3);
            return;
        }
        else
        {
            float t = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.transitionProgress(0L);
            float sc[] = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.currentColor();
            float ec[] = com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.colorOf(com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle.current().next());
            hueColor[0] = sc[0] * (1.0f - t) + ec[0] * t;
            hueColor[1] = sc[1] * (1.0f - t) + ec[1] * t;
            hueColor[2] = sc[2] * (1.0f - t) + ec[2] * t;
            return;
        }
    }

    @Override
    protected void applyUniforms(String id)
    {
        setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
    }

    @Override
    public void loadTextures(String key, boolean force)
    {
    }

    @Override
    protected void applyTransform(String uniqueId)
    {
        float degrees = com.quatevo.wallpaper.fantasticnature.lite.particles.ParticlePool.getAngle(leafName, (com.quatevo.leengl.wallpaper.SceneBase)scene.get(), index);
        if (Float.isNaN(degrees))
        {
            return;
        } else
        {
            // The model-matrix rotation about the axis (0.5, 0.5, 1) is wrapped between a +1 and a
            // -1 z translation of the mesh.
            getLayeredMesh(uniqueId).translate(0.0F, 0.0F, 1.0f);
            android.opengl.Matrix.rotateM(getModelMatrix(uniqueId), 0, degrees, 0.5f, 0.5f, 1.0f);
            getLayeredMesh(uniqueId).translate(0.0F, 0.0F, -1f);
            return;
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
        com.quatevo.leengl.math.Vector2 fp = com.quatevo.wallpaper.fantasticnature.lite.particles.ParticlePool.getPosition(leafName, (com.quatevo.leengl.wallpaper.SceneBase)scene.get(), index);
        // With a null position, the leaf is not drawn this frame.
        if (fp == null)
        {
            return;
        } else
        {
            setPosition(fp.x, fp.y);
            super.draw();
            return;
        }
    }

    @Override
    public void release()
    {
        // Clears the weak scene reference before the meshes are released.
        if (scene != null)
            scene.clear();
        super.release();
    }

    @Override
    public String getName()
    {
        // Names count from 1, so index 0 with leafName "X" gives "XLeaf1".
        return leafName + "Leaf" + (index + 1);
    }
}
