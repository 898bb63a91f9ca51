/*
 * Runs a fixed-size set of falling particles and keeps every pool in a static table keyed by the
 * scene's hash code and then an id. create registers a pool, and startPool places the first
 * particle. Each update passes the frame time and delta to each occupied slot's ParticleTask, runs
 * all tasks on the executor and waits, then fills the next free slot once the spawn timer is due.
 * A task respawns its own particle on reaching the target, and release disposes the pool and drops
 * it from the table.
 */
package com.quatevo.wallpaper.fantasticnature.lite.particles;

import android.os.SystemClock;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.math.RandomUtils;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.geometry.VectorMath;
import com.quatevo.leengl.util.Screen;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.Updatable;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ParticlePool implements Updatable {

  private static Hashtable pools = new Hashtable();

  private Rect emitter;
  private Particle[] particles;
  private int capacity;
  private boolean running = false;
  float spacing = 0.0007f;
  float jitter = 0.5f;
  private String name;
  private long lastFrame = 0;
  private Hashtable tasks;
  private ExecutorService executor;

  private long nextSpawn = 0;
  long clock = 0;
  long spawnInterval = 0;
  Object lock = new Object();

  public ParticlePool(String name, Rect emitter, int capacity, float spacing) {
    tasks = new Hashtable();
    executor = Executors.newCachedThreadPool();

    this.name = name;
    this.emitter = new Rect(emitter);
    this.capacity = capacity;
    this.spacing = spacing;

    // Time in ms to spread capacity spawns over one emitter width of travel, e.g. width 100,
    // spacing 0.0007 and capacity 6 give 100 / 0.0007 / 6, about 23810.
    spawnInterval = Math.round(((this.emitter.width() / this.spacing) / capacity));
  }

  /**
   * Maps a size id to a base count, 0 for an unknown id, and scales it up only when densityScale
   * exceeds 4.
   */
  public static int particleCount(String id) {
    int count = 0;
    if (id.equals("small"))
      count = 3;

    if (id.equals("moderate"))
      count = 6;

    if (id.equals("large"))
      count = 10;

    float d = Screen.densityScale();
    // Example: densityScale 6 gives factor 1.5, so moderate becomes 9 and large 15; at 4 or below
    // the count is unchanged.
    count = (int) Math.ceil(count * Math.max((0.25f * d), 1));

    return count;
  }

  /**
   * idx must lie within capacity; an unstarted pool or an empty slot yields null.
   */
  public static Vector2 getPosition(String id, SceneBase scene, int idx) {
    ParticlePool pool = ParticlePool.find(id, scene);
    if (pool.particles == null)
      return null;

    Particle p = pool.particles[idx];
    if (p == null)
      return null;

    // Returns the particle's current point itself, which move() keeps advancing.
    return p.current;
  }

  public static ParticlePool create(String id, SceneBase scene, Rect emitter, int capacity, float spacing) {
    if (!pools.containsKey(scene.hashCode()))
      pools.put(scene.hashCode(), new Hashtable());

    ParticlePool r = new ParticlePool(id, emitter, capacity, spacing);

    Hashtable t = (Hashtable) pools.get(scene.hashCode());
    t.put(id, r);

    return r;
  }

  /**
   * Only the first call after creation or reset spawns, and only when no slot holds a particle.
   */
  private void start() {
    if (running)
      return;

    running = true;

    if (isEmpty()) {
      this.spawn(-1);
    }

  }

  /**
   * pi -1 means the first free slot, allocating the array on first use and returning when full;
   * any other pi replaces that slot's particle and task.
   */
  void spawn(int pi) {
    if (pi == -1) {
      if (particles == null) {
        particles = new Particle[capacity];
      }

      for (int i = 0; i < particles.length; i++) {
        if (particles[i] != null)
          continue;

        pi = i;
        break;
      }

      if (pi == -1)
        return;
    }

    float pos = Float.NaN;

    // up to 5 retries to avoid spawning too close to an existing particle
    boolean searching = true;
    // A candidate x within a tenth of the emitter height of any particle's spawn x counts as a
    // clash; after 5 clashes the last candidate is kept.
    int att = 0;
    while (searching) {
      if (att >= 5) {
        searching = false;
        break;
      }

      pos = RandomUtils.randomFloat(emitter.left, emitter.right);

      searching = false;
      for (Particle p : particles) {
        if (p == null)
          continue;
        if (Math.abs(pos - p.position.x) > emitter.height() / 10)
          continue;

        searching = true;
        att++;
        break;
      }
    }

    Particle p = new Particle(this);
    particles[pi] = p;

    ParticleTask t = new ParticleTask(this, p, pi);
    tasks.put(pi, t);

    p.position = new Vector2(pos, emitter.top);
    p.current = new Vector2(p.position);

    // The target sits at the emitter bottom, shifted right by a quarter of the width times the
    // speed and spread scales, e.g. width 100 with both scales 1 gives pos + 25.
    p.target = new Vector2((emitter.width() * (0.25f * Screen.speedScale()) * Screen.spreadScale()) + pos, emitter.bottom);
    p.step = VectorMath.normalize(VectorMath.delta(p.position, p.target));

    // clock is written here and read by ParticleTask on executor threads, so both sides hold lock.
    synchronized (lock) {
      clock = SystemClock.uptimeMillis();
    }
    // A nextSpawn of 0 makes update() skip timed spawning once every slot is filled.
    nextSpawn = isFull() ? 0 : clock + spawnInterval;
  }

  public static void release(String id, SceneBase scene) {
    if (!pools.containsKey(scene.hashCode()))
      return;

    Hashtable t = (Hashtable) pools.get(scene.hashCode());
    if (t == null)
      return;

    Object o = t.get(id);

    ParticlePool pool = null;
    if (o != null) {
      pool = (ParticlePool) o;
      pool.dispose();
    }

    t.remove(id);
  }

  public static float getAngle(String id, SceneBase scene, int index) {
    ParticlePool pool = ParticlePool.find(id, scene);
    if (pool.particles == null)
      return Float.NaN;

    Particle p = pool.particles[index];
    if (p == null)
      return Float.NaN;

    return p.angle;
  }

  public static ParticlePool find(String id, SceneBase scene) {
    if (!pools.containsKey(scene.hashCode()))
      return null;

    Hashtable t = (Hashtable) pools.get(scene.hashCode());
    if (t == null)
      return null;

    Object o = t.get(id);

    ParticlePool pool = null;
    if (o != null)
      pool = (ParticlePool) o;

    return pool;
  }

  private void reset() {
    if (!running)
      return;

    running = false;

    particles = null;
    tasks.clear();
  }

  private void dispose() {
    reset();
    // After shutdown the executor accepts no tasks; update() returns early anyway because running
    // is false.
    executor.shutdown();
  }

  public static void startPool(String id, SceneBase scene) {
    ParticlePool pool = ParticlePool.find(id, scene);
    if (pool != null)
      pool.start();
  }

  private boolean isEmpty() {
    if (particles == null)
      return true;

    for (int i = 0; i < particles.length; i++) {
      if (particles[i] == null)
        continue;

      return false;
    }

    return true;
  }

  private boolean isFull() {
    if (particles == null)
      return false;

    synchronized (particles) {
      for (int i = 0; i < particles.length; i++) {
        if (particles[i] != null)
          continue;

        return false;
      }
    }

    return true;
  }

  @Override
  public void update(long time, boolean forced) {
    if (!running)
      return;

    // The first frame after start gets a delta of 0.
    if (lastFrame == 0)
      lastFrame = time;

    long dif = time - lastFrame;

    for (int i = 0; i < particles.length; i++) {
      if (particles[i] == null)
        continue;

      ParticleTask t = (ParticleTask) tasks.get(i);
      t.update(time, dif);
    }

    try {
      // invokeAll blocks until every task's step has finished, so all moves, respawns and
      // rotations for this frame are done before the timed spawn below.
      executor.invokeAll(tasks.values());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }

    if (nextSpawn == 0) {

    } else if (time >= nextSpawn) {
      this.spawn(-1);
    }

    lastFrame = time;
  }

}
