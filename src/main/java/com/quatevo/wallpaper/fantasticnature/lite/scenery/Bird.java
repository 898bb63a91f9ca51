/*
 * Moves one sprite along straight paths between two x edges while cycling its animation frames
 * from elapsed time. Each update advances the frame and then either moves the bird or counts down
 * a rest, and draw applies any pending mirror flip and the current position. setFlightPath
 * supplies the edges, y range, drift, speed and target scale, and it sets the direction that the
 * flight code reads. A bird built with loadFrames owns the frame bitmaps and passes its mesh cache
 * data to followers registered through addFollower; a follower applies that data to its own mesh
 * in onCacheData.
 */
package com.quatevo.wallpaper.fantasticnature.lite.scenery;

import com.quatevo.leengl.wallpaper.CacheDataListener;
import com.quatevo.leengl.wallpaper.Mesh;
import com.quatevo.leengl.wallpaper.MeshCacheListener;
import com.quatevo.leengl.wallpaper.Renderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Animated bird that flies from one edge of the scene to the other and
// waits a random time before the next flight.
public class Bird extends com.quatevo.leengl.wallpaper.SceneObject implements CacheDataListener, MeshCacheListener {

    private String name;
    private int frame = 0;
    private int frameCount = 0;
    private long lastFrameTime = 0L;
    private long lastDrawTime = 0L;
    private long now = 0L;
    private long flightStartTime = 0L;
    private long restStartTime = 0L;
    /**
     * Rest before the first flight, in ms, drawn between 3000 and 20000; later rests use 3000 to
     * 10000.
     */
    private long restDuration = com.quatevo.leengl.math.RandomUtils.randomInt(3000, 20000);
    private double frameDuration;
    private boolean waiting = false;
    /**
     * Records which way the sprite currently faces; flipSprite toggles it each time the mesh is
     * flipped.
     */
    private boolean mirrored = true;
    /**
     * Set when a new path needs the sprite turned; draw consumes it and performs the flip.
     */
    private boolean flipPending = false;
    private float edgeX1 = 0.0f;
    private float edgeX2 = 0.0f;
    private float minY = 0.0f;
    private float maxY = 0.0f;
    /**
     * Added to the start y to get the end y, so every path rises or falls by the same amount.
     */
    private float yDrift = 0.0f;
    private float baseSpeed;
    private float speed;
    private float targetScale;
    private com.quatevo.leengl.math.Vector2 direction;
    private com.quatevo.leengl.math.Vector2 start = com.quatevo.leengl.math.Vector2.create();
    private com.quatevo.leengl.math.Vector2 end = com.quatevo.leengl.math.Vector2.create();
    private com.quatevo.leengl.math.Vector2 position = com.quatevo.leengl.math.Vector2.create();
    private boolean boostEnabled = false;
    private boolean boosting = false;
    /**
     * True for the bird that loads the frame bitmaps and publishes cache data; false for a
     * follower that receives that data.
     */
    private boolean loadsFrames;
    private com.quatevo.leengl.motion.ScaleAnimator scaleAnimator;
    private ArrayList listeners;
    /**
     * Holds the latest cache data per mesh id, so addFollower can replay it to followers that
     * register late.
     */
    private Hashtable cacheData;
    private float maxSpeed;
    private float acceleration;

    public Bird(Renderer renderer, int shaderProgram, boolean large, String name, float size, float depth, String framePrefix, int frameCount, boolean mirrored, boolean loadFrames) {
        super(shaderProgram);
        this.name = name;
        this.mirrored = mirrored;
        this.frameCount = frameCount;
        // Milliseconds per frame come from integer division, so 12 frames give 1000 / 12 = 83, not
        // 83.33. A frameCount of zero makes this division throw ArithmeticException.
        this.frameDuration = 1000 / frameCount;
        super.addMesh(renderer, "bird", size, size);
        super.positionMesh(lastMeshId(), com.quatevo.leengl.math.Vector2.create(), null);
        super.setDepth(depth);
        this.loadsFrames = loadFrames;
        if (loadFrames) {
            getLayeredMesh(lastMeshId()).setCacheListener(this);
            // Each animation frame has a colour bitmap and an alpha bitmap.
            String[] bitmaps = new String[(this.frameCount * 2)];
            for (int i = 0; i < this.frameCount; i++) {
                String number = String.format(Locale.US, "%02d", Integer.valueOf(i + 1));
                bitmaps[i * 2] = framePrefix + number + ".pkm";
                bitmaps[(i * 2) + 1] = framePrefix + number + "_alpha.pkm";
            }
            super.setBitmaps("bird", bitmaps);
            for (int i = 0; i < this.frameCount; i++) {
                getLayeredMesh("bird").setLayer(i * 2, 0);
                getLayeredMesh("bird").setLayer((i * 2) + 1, 1);
            }
            hideAllFrames();
            getLayeredMesh("bird").setBitmapVisible(0, true);
            getLayeredMesh("bird").setBitmapVisible(1, true);
        }
    }

    /**
     * Picks a speed between two thirds of the given value and the value itself; 0.03 gives a speed
     * from 0.02 to 0.03.
     */
    private float randomizeSpeed(float speed) {
        return com.quatevo.leengl.math.RandomUtils.randomFloat(speed - speed / 3.0f, speed);
    }

    private void hideAllFrames() {
        for (int i = 0; i < this.frameCount * 2; i++) {
            getLayeredMesh("bird").setBitmapVisible(i, false);
        }
    }

    /**
     * Counts whole frame periods since lastFrameTime: with frameDuration 83 and 200 ms elapsed,
     * framesPassed is 2. Running past the last frame resets to frame 0 instead of wrapping by the
     * remainder. lastFrameTime moves only when a frame passed, so partial periods add up across
     * updates.
     */
    private void advanceFrame() {
        if (this.lastFrameTime == 0L) {
            this.lastFrameTime = this.now;
        }
        double elapsed = this.now - this.lastFrameTime;
        int framesPassed = (int) Math.floor(elapsed / this.frameDuration);
        this.frame += framesPassed;
        if (this.frame >= this.frameCount) {
            this.frame = 0;
        }
        hideAllFrames();
        getLayeredMesh("bird").setBitmapVisible(this.frame * 2, true);
        getLayeredMesh("bird").setBitmapVisible((this.frame * 2) + 1, true);
        if (framesPassed > 0) {
            this.lastFrameTime = this.now;
        }
    }

    /**
     * The first call finds a zero timer, stamps both timers with now and returns, so the flight
     * logic starts on the next update. While resting, the flight begins once restDuration has
     * passed and boost is off. While flying, the bird either moves or, at the end of the path,
     * takes a new path and rests.
     */
    private void updateFlight() {
        if (this.restStartTime != 0L && this.flightStartTime != 0L) {
            if (this.waiting && this.now - this.restStartTime > this.restDuration && !this.boostEnabled) {
                this.waiting = false;
                this.flightStartTime = this.now;
                this.speed = randomizeSpeed(this.baseSpeed);
                startScaleAnimation();
                return;
            }
            if (!this.waiting) {
                if (this.position.hasReached(this.end, this.direction)) {
                    // Arrived: pick a new path and wait before flying again.
                    float y = com.quatevo.leengl.math.RandomUtils.randomFloat(this.minY, this.maxY);
                    boolean flip;
                    if (com.quatevo.leengl.math.RandomUtils.random() >= 0.5f) {
                        this.start.set(this.edgeX1, y);
                        this.end.set(this.edgeX2, y + this.yDrift);
                        // Flying from edgeX1 to edgeX2 needs a flip when the sprite is not
                        // mirrored, and the reverse direction needs one when it is. After the
                        // flip, mirrored is true exactly for flights from edgeX1 to edgeX2.
                        flip = !this.mirrored;
                    } else {
                        this.start.set(this.edgeX2, y);
                        this.end.set(this.edgeX1, y + this.yDrift);
                        flip = this.mirrored;
                    }
                    this.flipPending = flip;
                    this.direction = com.quatevo.leengl.geometry.VectorMath.normalize(com.quatevo.leengl.geometry.VectorMath.delta(this.start, this.end));
                    this.position.copyFrom(this.start);
                    // The new path starts with a rest; its scale animation starts only when that
                    // rest ends.
                    this.restStartTime = this.now;
                    this.restDuration = com.quatevo.leengl.math.RandomUtils.randomInt(3000, 10000);
                    this.waiting = true;
                } else {
                    // Position is start plus direction times speed times the ms since the flight
                    // began, so it does not depend on how often update runs.
                    this.position = com.quatevo.leengl.geometry.VectorMath.advance(this.start, this.direction, this.speed * (this.now - this.flightStartTime));
                }
            }
            return;
        }
        this.restStartTime = this.now;
        this.flightStartTime = this.now;
    }

    // Scale change per millisecond so the target scale is reached at the end of the flight.
    private float scaleRate() {
        float duration = this.start.distanceTo(this.end) / this.speed;
        return (this.targetScale - 1.0f) / duration;
    }

    private void startScaleAnimation() {
        this.scaleAnimator = new com.quatevo.leengl.motion.ScaleAnimator(scaleRate());
        this.scaleAnimator.setTarget(this.targetScale);
    }

    private void flipSprite() {
        getLayeredMesh("bird").flip();
        this.mirrored ^= true;
    }

    @Override
    protected Mesh createMesh(Renderer renderer, float f, float f2) {
        return new com.quatevo.wallpaper.mesh.LayeredMesh(renderer, f, f2);
    }

    /**
     * Chooses the first path with the same random rules used on arrival. When waiting is false the
     * scale animation starts at once; otherwise it starts after the first rest.
     */
    public void setFlightPath(float edgeX1, float edgeX2, float minY, float maxY, float yDrift, float baseSpeed, float targetScale, boolean waiting) {
        this.waiting = waiting;
        this.edgeX1 = edgeX1;
        this.edgeX2 = edgeX2;
        this.minY = minY;
        this.maxY = maxY;
        this.yDrift = yDrift;
        this.baseSpeed = baseSpeed;
        this.targetScale = targetScale;
        this.speed = randomizeSpeed(this.baseSpeed);
        float y = com.quatevo.leengl.math.RandomUtils.randomFloat(minY, maxY);
        boolean flip;
        if (com.quatevo.leengl.math.RandomUtils.random() >= 0.5f) {
            this.start.set(this.edgeX1, y);
            this.end.set(this.edgeX2, y + this.yDrift);
            flip = !this.mirrored;
        } else {
            this.start.set(this.edgeX2, y);
            this.end.set(this.edgeX1, y + this.yDrift);
            flip = this.mirrored;
        }
        this.flipPending = flip;
        this.direction = com.quatevo.leengl.geometry.VectorMath.normalize(com.quatevo.leengl.geometry.VectorMath.delta(this.start, this.end));
        this.position.copyFrom(this.start);
        if (!waiting) {
            startScaleAnimation();
        }
    }

    @Override
    public void update(long time, boolean forced) {
        // now is shared with advanceFrame, updateFlight and applyTransform, so it must be set
        // before they run.
        this.now = time;
        if (this.lastDrawTime == 0L) {
            this.lastDrawTime = time;
        }
        // Boosting raises speed by acceleration once per update, not per ms, and stops at
        // maxSpeed.
        if (this.boostEnabled && !this.waiting && this.boosting) {
            if (this.speed >= this.maxSpeed) {
                this.speed = this.maxSpeed;
                this.boosting = false;
            } else {
                this.speed += this.acceleration;
            }
        }
        advanceFrame();
        updateFlight();
    }

    @Override
    public void onMeshCacheData(Mesh mesh) {
        if (!this.loadsFrames) return;
        String id = idOf(mesh);
        if (id == null) return;
        if (this.cacheData == null) {
            this.cacheData = new Hashtable();
        }
        this.cacheData.put(id, mesh.getCacheData());
        if (this.listeners == null || this.listeners.size() == 0) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            CacheDataListener listener = (CacheDataListener) ((WeakReference) it.next()).get();
            if (listener != null) {
                listener.onCacheData(id, mesh.getCacheData());
            }
        }
    }

    /**
     * Followers are held weakly, so one that nothing else references can vanish and is then
     * skipped. A null listener is still added but gets no replay.
     */
    public void addFollower(CacheDataListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(new WeakReference(listener));
        // Replay cache data that arrived before this listener registered.
        if (listener != null && this.cacheData != null) {
            for (Map.Entry entry : (Set<Map.Entry>) this.cacheData.entrySet()) {
                listener.onCacheData((String) entry.getKey(), (int[]) entry.getValue());
            }
        }
    }

    @Override
    protected void applyUniforms(String s) {
        // Birds use a fixed grey tint rather than the day-cycle colour.
        setUniform3f("hueColor", 0.3f, 0.3f, 0.3f);
    }

    @Override
    public void loadTextures(String key, boolean force) {
    }

    @Override
    public void onCacheData(String id, int[] data) {
        // Only followers apply received data. The id picks the mesh that takes the data, while the
        // layer and visibility reset below always targets "bird".
        if (this.loadsFrames) return;
        getLayeredMesh(id).setCacheData(data);
        // Re-apply the layer mapping after the cache data replaced the buffers.
        for (int i = 0; i < this.frameCount; i++) {
            getLayeredMesh("bird").setLayer(i * 2, 0);
            getLayeredMesh("bird").setLayer((i * 2) + 1, 1);
        }
        hideAllFrames();
        getLayeredMesh("bird").setBitmapVisible(0, true);
        getLayeredMesh("bird").setBitmapVisible(1, true);
    }

    @Override
    protected void applyTransform(String s) {
        // Nothing is scaled until the first flight creates an animator. lastDrawTime is updated
        // only after super.draw returns, so until then it holds the time of the previous draw.
        if (this.scaleAnimator != null) {
            this.scaleAnimator.update(this.now, this.lastDrawTime);
            getLayeredMesh(s).scale(this.scaleAnimator.value, this.scaleAnimator.value, 1.0f);
        }
    }

    @Override
    public Mesh getMesh(String str) {
        return getLayeredMesh(str);
    }

    public com.quatevo.wallpaper.mesh.LayeredMesh getLayeredMesh(String str) {
        return (com.quatevo.wallpaper.mesh.LayeredMesh) super.getMesh(str);
    }

    @Override
    public void draw() {
        // The flip waits until draw and happens once per new path.
        if (this.flipPending) {
            flipSprite();
            this.flipPending = false;
        }
        setPosition(this.position.x, this.position.y);
        super.draw();
        this.lastDrawTime = this.now;
    }

    @Override
    public void release() {
        super.release();
        clearListeners();
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Clears each reference and drops the list; addFollower creates a new list if called again.
     */
    public void clearListeners() {
        if (this.listeners == null) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((WeakReference) it.next()).clear();
        }
        this.listeners.clear();
        this.listeners = null;
    }
}
