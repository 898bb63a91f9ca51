/*
 * Draws a tree as two layered meshes side by side, tinted by the day cycle. The constructor sizes
 * them from big, growing and growthFactor, and computeOffset picks the vertical offset. update()
 * sets the tint and draw() places the tree at x 0 and baseY.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

import com.quatevo.leengl.wallpaper.Alignment;
import com.quatevo.leengl.wallpaper.Renderer;
import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle;
import com.quatevo.wallpaper.mesh.LayeredMesh;

public class Tree extends com.quatevo.leengl.wallpaper.SceneObject {

  private float[] hueColor = new float[3];
  private boolean large;
  private float baseY;

  public Tree(Renderer renderer, int shaderProgram, boolean big, boolean growing, float growthFactor) {
    super(shaderProgram);

    large = big;

    float size;
    if (growing) {
      // Example: large and growing with growthFactor 0.5 gives 40 + 3.5 = 43.5.
      size = large ? 40 + (7 * growthFactor) : 22 + (7 * growthFactor);
    } else {
      size = large ? 40 : 22;
    }

    for (int i = 0; i < 2; i++) {
      addMesh(renderer, Integer.toString(i + 1), size, size);
      alignMesh(lastMeshId(), Alignment.RightOf, previousMeshId());
      // Both halves share one depth.
      getLayeredMesh(lastMeshId()).setDepth(-29.999f);
      // Mesh names map to Tree/tree_p1 and Tree/tree_p2.
      String filename = "Tree/tree_p" + lastMeshId();
      setBitmap(lastMeshId(), filename + ".pkm", filename + "_alpha.pkm");
      getLayeredMesh(lastMeshId()).setLayer(0, 0);
      getLayeredMesh(lastMeshId()).setLayer(1, 1);
    }

    computeOffset(growing, growthFactor);
  }

  private void computeOffset(boolean growing, float growthFactor) {
    float base = -12;
    if (growing) {
      // Growing lowers the tree with growthFactor, e.g. factor 0.5 gives -7.5 when large and -13
      // when small.
      baseY = large ? -7 + (-1 * growthFactor) : -12 + (-2 * growthFactor);
    } else {
      baseY = large ? -7 : base;
    }
  }

  @Override
  protected Mesh createMesh(Renderer renderer, float width, float height) {
    return new LayeredMesh(renderer, width, height);
  }

  @Override
  public void update(long time, boolean forced) {
    // colors
    if (!DayCycle.current().isTransition()) {
      // In a steady phase the tint is the phase colour itself.
      System.arraycopy(DayCycle.currentColor(), 0, hueColor, 0, 3);
      return;
    }

    float dif = DayCycle.transitionProgress(0);

    float start[] = DayCycle.currentColor();
    // During a transition the current colour blends toward the next phase's by progress, e.g. red
    // 0.8 to 0.4 at 0.25 gives 0.7.
    float end[] = DayCycle.colorOf(DayCycle.current().next());

    for (int i = 0; i < 3; i++) {
      hueColor[i] = start[i] * (1 - dif) + end[i] * dif;
    }
  }

  @Override
  protected void applyUniforms(String id) {
    // Only the tint is set; no opacity uniform.
    setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
  }

  @Override
  public void loadTextures(String key, boolean force) {
  }

  @Override
  public Mesh getMesh(String id) {
    return getLayeredMesh(id);
  }

  public LayeredMesh getLayeredMesh(String id) {

    return (LayeredMesh) super.getMesh(id);

  }

  @Override
  public void draw() {
    setPosition(0, baseY);
    super.draw();
  }

  @Override
  public String getName() {
    return "Tree";
  }

}
