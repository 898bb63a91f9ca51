/*
 * Holds one particle's path and spin, scaled by its pool's spacing and jitter; the pool sets
 * position, current, target and step after construction, before any move().
 */
package com.quatevo.wallpaper.fantasticnature.lite.particles;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.math.RandomUtils;
import com.quatevo.leengl.util.Screen;

/**
 * position is the spawn point, current the moving point, target the end point, and step the unit
 * direction.
 */
class Particle {

  final ParticlePool pool;

  public Vector2 position;
  public Vector2 target;
  public Vector2 step;
  public Vector2 current;
  public float angle;
  private float drift;

  Particle(ParticlePool pool)
  {
    this.pool = pool;
    // A third of jitter either way, e.g. -0.167 to 0.167 for jitter 0.5, so spin rates differ
    // slightly between particles.
    drift = RandomUtils.randomFloat(-(pool.jitter / 3), pool.jitter / 3);
    angle = 0;
  }

  public boolean move(long delta)
  {
      current.x += pool.spacing * delta * step.x;
      current.y += pool.spacing * delta * step.y;

    return current.hasReached(target, step);
  }

  public void rotate(long delta)
  {
    // Each call adds at least 0.08 degrees, even when delta is 0.
    angle += Math.max((pool.jitter + drift) * delta * (Screen.speedScale() * 0.5f), 0.08f);
    if (angle >= 360)
      angle = 0;
    if (angle < 0)
      angle = 360;
  }
}
