/*
 * Draws the sun as a disc and a spinning streak sprite that travel along a downward parabola
 * across the day. The constructor builds both meshes and computeArc sets the arc from rise or set
 * mode, size and time factor. loadTextures then sets the travel speed, or in fixed-time mode only
 * visibility, and must run before update() can move the sun. draw() positions it and records the
 * frame time that fade and spin use.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.util.TimeUtil;
import com.quatevo.leengl.wallpaper.Renderer;
import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle;
import com.quatevo.wallpaper.mesh.LayeredMesh;

import java.util.Calendar;

public class Sun extends com.quatevo.leengl.wallpaper.SceneObject {

  private float scale = 1;
  private float offset = 0;
  private float startX;
  private float startY;
  private float baseHeight;
  private float arcRadius;
  private float curvature;
  private float angularSpeed;
  private boolean rising;
  private float timeOfDay;
  private long lastTime = 0;
  private float angle = 0;
  private long now;
  private float progress = 1;
  private boolean fading = false;
  private float fadeSpeed;
  private float targetProgress;
  private float fadeDirection;
  private boolean large;

  public Sun(Renderer renderer, int shaderProgram, boolean big, boolean streak, boolean sunrise, float timeFactor) {
    super(shaderProgram);

    large = big;
    rising = sunrise;
    timeOfDay = timeFactor;

    // With streak set, the disc is small (23 or 15) and the streak mesh large (120 or 80); without
    // it both are 90 or 60.
    float ss = streak ? (large ? 23 : 15) : (large ? 90 : 60);
    float s = streak ? (large ? 120 : 80) : ss;

    addMesh(renderer, "sun", ss, ss);
    positionMesh(lastMeshId(), Vector2.create(), null);
    getLayeredMesh(lastMeshId()).setDepth(-99);
    setBitmap(lastMeshId(), "Sky/Sun/sun.pkm", "Sky/Sun/sun_alpha.pkm");

    addMesh(renderer, "streak", s, s);
    positionMesh(lastMeshId(), Vector2.create(), previousMeshId());
    getLayeredMesh(lastMeshId()).setDepth(-98.999f);
    setBitmap(lastMeshId(), "Sky/Sun/sun_streak.pkm", "Sky/Sun/sun_streak_alpha.pkm");

    for (int i = 0; i < getMeshCount(); i++) {
      String a = getMeshId(i);
      getLayeredMesh(a).setLayer(0, 0);
      getLayeredMesh(a).setLayer(1, 1);
    }

    computeArc();
  }

  /**
   * Example: rising, large and timeOfDay 0 give arcRadius 150, endY -130 and baseHeight 55, so
   * curvature is -185 / 22500, about -0.0082, and y falls from 55 at x 0 to -130 at x ±150.
   */
  private void computeArc() {
    float endY;

    if (rising) {
      if (large) {
        arcRadius = 150 + (100 * timeOfDay);
        endY = -130;
      } else {
        arcRadius = 70 + (60 * timeOfDay);
        endY = -120;
      }

      baseHeight = 55 + (5 * timeOfDay);
    } else {
      if (large) {
        arcRadius = 150;
        endY = -45;
      } else {
        arcRadius = 70;
        endY = -52;
      }

      baseHeight = 55;
    }

    // parabola through the top of the arc and the end height
    curvature = (endY - baseHeight) / (arcRadius * arcRadius);
  }

  private float updateAngle()
  {
    long dif = now - lastTime;
      // The angle drops by 0.001 degrees per ms between frames and wraps back to 0 at a full turn.
      angle -= dif * 0.001f;

    if (Math.abs(angle) >= 360)
      angle = 0;

    return angle;
  }

  private Vector2 currentPosition() {
    if (DayCycle.isFixedTime()) {

      // Fixed-time mode pins the sun at the arc's top height, at x 70 or 20 by size.
      return new Vector2(large ? 70 : 20, baseHeight);

    } else {
      return new Vector2(startX, startY);
    }
  }

  /**
   * Moves opacity toward targetProgress at fadeSpeed per ms in fadeDirection, clamping and
   * stopping once it is reached.
   */
  private void updateProgress() {
    progress += (now - lastTime) * fadeSpeed * fadeDirection;
    if (fadeDirection > 0 && progress >= targetProgress || fadeDirection < 0 && progress <= targetProgress) {
      progress = targetProgress;
      fading = false;
    }
  }

  @Override
  protected Mesh createMesh(Renderer renderer, float width, float height) {
    return new LayeredMesh(renderer, width, height);
  }

  @Override
  public void update(long time, boolean forced) {
    now = time;

    if (lastTime == 0)
      lastTime = time;

    if (fading) {
      updateProgress();
    }

    // In fixed-time mode the position comes from currentPosition() and visibility from
    // loadTextures().
    if (DayCycle.isFixedTime())
      return;

    visible = DayCycle.current().equals(ColorKey.SUNRISE) || DayCycle.current().equals(ColorKey.MORNING)
        || DayCycle.current().equals(ColorKey.NOON) || DayCycle.current().equals(ColorKey.AFTERNOON)
        || DayCycle.current().equals(ColorKey.SUNSET);
    if (!visible)
      return;

    Calendar c = Calendar.getInstance();
    // Milliseconds since the sunrise phase begins, taken from the local wall clock rather than the
    // frame time.
    long ms = c.get(Calendar.HOUR_OF_DAY) * 3600000 + c.get(Calendar.MINUTE) * 60000 + c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND)
        - ColorKey.SUNRISE.start().toMillis();

    // x starts at arcRadius at sunrise and falls by angularSpeed per ms; e.g. arcRadius 150 and a
    // 12-hour day give 2 * 150 / 43200000, so 3 hours later x is 75 and y is 55 - 0.0082 * 5625,
    // about 8.75.
    startX = arcRadius - (angularSpeed * ms);
    startY = baseHeight + (curvature * startX * startX);
  }

  @Override
  protected void applyUniforms(String id) {
    setUniform1f("opacity", progress);
  }

  @Override
  public void loadTextures(String key, boolean force) {
    if (DayCycle.isFixedTime()) {
      visible = DayCycle.current().equals(ColorKey.NOON);
      return;
    }

    long dayDuration = TimeUtil.millisBetween(ColorKey.SUNSET.end(), ColorKey.SUNRISE.start());
    // Speed that covers the full width 2 * arcRadius over dayDuration.
    angularSpeed = (arcRadius * 2) / (float) dayDuration;
  }

  @Override
  protected void applyTransform(String id) {
    if (!id.equals("streak"))
      return;

    android.opengl.Matrix.rotateM(getModelMatrix(id), 0, updateAngle(), 0, 0, 1);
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
    Vector2 p = currentPosition();
    setPosition(p.x, p.y);

    super.draw();

    // Recorded after drawing, so the fade and streak spin measure the time between draws.
    lastTime = now;
  }

  @Override
  public String getName() {
    return "Sun";
  }

}
