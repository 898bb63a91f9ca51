/*
 * Draws one translucent cloud sprite that follows a slot of a scrolling layer and is tinted by the
 * day cycle. The constructor builds a single resizable mesh with a texture and alpha pair.
 * update() advances a grow animation while growing is set and recomputes the tint. draw() rebuilds
 * any resized meshes before placing the cloud at the position ScrollingLayer reports for this
 * cloud's slot.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

import com.quatevo.leengl.math.Pair;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.animation.ScrollingLayer;
import com.quatevo.leengl.wallpaper.Alignment;
import com.quatevo.leengl.wallpaper.Renderer;
import com.quatevo.leengl.wallpaper.ResizableMesh;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SmallCloud extends com.quatevo.leengl.wallpaper.SceneObject {

  private float size = 0;
  private float[] hueColor = new float[3];
  /**
   * Tint used at night and as the dusk or dawn end point; white means no tint.
   */
  private float[] defaultHue = new float[] { 0.333f, 0.565f, 0.949f };

  private int index = 0;
  private float scale = 1;
  private float targetScale;
  private float growSpeed;
  private boolean growing = false;
  private WeakReference sceneRef;
  private boolean dirty = false;

  private String layerId;

  private long lastTime = 0;
  private long now;

  public SmallCloud(Renderer renderer, SceneBase scene, int shaderProgram, boolean big, int index, String layerId) {
    super(shaderProgram);

    sceneRef = new WeakReference(scene);
    this.index = index;
    this.layerId = layerId;
    // 67 units for a big cloud, 40 otherwise, before any scale.
    size = big ? 67 : 40;

    String filename = "Clouds/Earth/small_cloud" + index;

    addMesh(renderer, "cloud", size, size);
    alignMesh(lastMeshId(), Alignment.RightOf, null);
    setBitmap(lastMeshId(), filename + ".pkm", filename + "_alpha.pkm");
    getResizableMesh(lastMeshId()).setLayer(0, 0);
    getResizableMesh(lastMeshId()).setLayer(1, 1);
    // Depth shifts by index / 100, e.g. index 3 gives -75.03, so clouds with different indices never
    // share a depth.
    setDepth(-75 - ((float) index) / 100);
  }

  /**
   * Outside a transition, night uses defaultHue and every other phase white; during a transition
   * only dusk and dawn blend, others stay white.
   */
  private void updateHue() {
    if (!DayCycle.current().isTransition()) {
      if (DayCycle.current().equals(ColorKey.NIGHT)) {
        System.arraycopy(defaultHue, 0, hueColor, 0, 3);
      } else {
        Arrays.fill(hueColor, 1);
      }
      return;
    }

    if (!DayCycle.current().equals(ColorKey.DUSK) && !DayCycle.current().equals(ColorKey.DAWN)) {
      Arrays.fill(hueColor, 1);
      return;
    }

    float dif = DayCycle.transitionProgress(0);
    float[] start = defaultHue;
    float[] end = new float[] { 1, 1, 1 };

    // Dawn fades defaultHue to white and dusk the reverse; e.g. dawn at progress 0.5 gives red
    // 0.333 * 0.5 + 1 * 0.5, about 0.667.
    if (DayCycle.current().equals(ColorKey.DUSK)) {
      start = new float[] { 1, 1, 1 };
      end = defaultHue;
    }

    for (int i = 0; i < 3; i++) {
      hueColor[i] = start[i] * (1 - dif) + end[i] * dif;
    }
  }

  private void updateScale() {
    // Example: scale 1, growSpeed 0.001 and 200 ms elapsed give 1.2, clamped to a targetScale of
    // 1.1, which also ends growing.
    scale += (now - lastTime) * growSpeed;

    if (growSpeed > 0 && scale >= targetScale || growSpeed < 0 && scale <= targetScale) {
      scale = targetScale;
      growing = false;
    }

    String prev = null;
    // Each mesh is resized and realigned to the right of the one before, so the row stays packed
    // after a size change.
    for (int i = 0; i < getMeshCount(); i++) {
      String name = getMeshId(i);
      getResizableMesh(name).setSize(new Pair(size * scale, size * scale));
      alignMesh(name, Alignment.RightOf, prev);
      prev = name;
    }

    // Rebuilding is deferred to draw().
    dirty = true;
  }

  @Override
  protected Mesh createMesh(Renderer renderer, float width, float height) {
    return new ResizableMesh(renderer, width, height);
  }

  @Override
  public void update(long time, boolean forced) {
    now = time;

    // The first frame gets an elapsed time of 0, so scale does not jump.
    if (lastTime == 0)
      lastTime = time;

    if (growing) {
      updateScale();
    }

    updateHue();

    lastTime = time;
  }

  @Override
  protected void applyUniforms(String id) {
    // Opacity is fixed; only the tint varies with time.
    setUniform1f("opacity", 0.4f);
    setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
  }

  @Override
  public void loadTextures(String key, boolean force) {
  }

  @Override
  public Mesh getMesh(String id) {
    return getResizableMesh(id);
  }

  /**
   * createMesh builds ResizableMesh instances, and this cast relies on that.
   */
  public ResizableMesh getResizableMesh(String id) {
    return (ResizableMesh) super.getMesh(id);
  }

  @Override
  public void draw() {
    if (dirty) {
      for (int i = 0; i < getMeshCount(); i++) {
        getResizableMesh(getMeshId(i)).rebuild();
      }

      dirty = false;
    }

    // The weak reference returns null once the scene is collected or after release() clears it.
    Vector2 d = ScrollingLayer.positionOf(layerId, (SceneBase) sceneRef.get(), getIndex());

    setPosition(d.x, d.y);

    super.draw();
  }

  @Override
  public void release() {
    // Clears the weak reference first, so any later draw() passes a null scene.
    sceneRef.clear();
    super.release();
  }

  @Override
  public String getName() {
    return "SmallCloud" + index;
  }

  /**
   * index is treated as 1-based, so cloud 1 reads position slot 0.
   */
  protected int getIndex() {
    return index - 1;
  }

}
