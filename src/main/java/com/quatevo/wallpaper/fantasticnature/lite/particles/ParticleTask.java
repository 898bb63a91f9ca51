/*
 * Wraps one pool slot as a Callable so the pool's executor can step particles in parallel;
 * update() must set time and delta before each call.
 */
package com.quatevo.wallpaper.fantasticnature.lite.particles;

import java.util.concurrent.Callable;

class ParticleTask implements Callable {

  final ParticlePool pool;

  private final Particle p;
  private final int pi;
  private long time;
  private long delta;

  public ParticleTask(ParticlePool pool, Particle p, int pi) {
    this.pool = pool;
    this.p = p;
    this.pi = pi;
  }

  public Integer step()
  {
    boolean spawn = p.move(delta);
    if (spawn) {
      boolean sia = false;
      synchronized (this.pool.lock) {
        // Respawns only once spawnInterval has passed since the pool's last spawn; otherwise the
        // particle keeps moving on its step.
        sia = (this.time - this.pool.clock) >= this.pool.spawnInterval;
      }

      if (sia)
        this.pool.spawn(this.pi);

    }

    p.rotate(delta);

    return 0;
  }

  public void update(long time, long delta) {
    this.time = time;
    this.delta = delta;
  }


  @Override
  public Object call()
  {
    return step();
  }
}
