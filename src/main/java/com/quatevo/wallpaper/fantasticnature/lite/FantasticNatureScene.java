/*
 * Builds and runs a live-wallpaper scene: preference values are read, compared with the values the
 * current objects were built from, and only the affected groups (background, tree, falling leaves,
 * birds) are rebuilt. Every object added through addDrawable joins both the drawable list and the
 * update-task queue. Each frame, updateFrame advances wind, the two cloud layers and the day
 * cycle, then runs all update tasks on the executor and waits for them before draw renders the
 * visible objects. Shader programs are loaded once per slot and shared by every object built from
 * them. attachScene must run before updatePreferences, which returns early while no view is
 * attached.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.animation.ScrollingLayer;
import com.quatevo.leengl.animation.Wind;
import com.quatevo.leengl.animation.update.UpdateTask;
import com.quatevo.leengl.animation.update.UpdateTaskList;
import com.quatevo.leengl.shader.ShaderLoader;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.math.RandomUtils;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.SceneObjectList;
import com.quatevo.leengl.wallpaper.WallpaperView;
import com.quatevo.wallpaper.fantasticnature.lite.particles.ParticlePool;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.ColorKey;
import com.quatevo.wallpaper.fantasticnature.lite.particles.daytime.DayCycle;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.Background;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.Bird;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.Leaf;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.LargeCloud;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.Sky;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.SmallCloud;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.Sun;
import com.quatevo.wallpaper.fantasticnature.lite.scenery.Tree;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FantasticNatureScene extends SceneBase {

	// Shader programs are created lazily; -1 marks a slot that is not loaded yet.
	private int[] shaderIds = new int[SHADER_COUNT];

	/**
	 * Holds every scene object; draw, setMatrices and releaseResources all walk it, and
	 * findDrawable falls back to searching it.
	 */
	private SceneObjectList drawables = new SceneObjectList();

	/**
	 * Name-to-object cache filled lazily by findDrawable, trimmed by removeDrawable and emptied by
	 * releaseResources; as a Hashtable it throws on a null name.
	 */
	private Hashtable drawablesByName = new Hashtable();

	/**
	 * Parallel to drawables: one task per object added through addDrawable, plus one for the
	 * falling-leaf particle pool; updateFrame hands the whole list to the executor each frame.
	 */
	private UpdateTaskList taskQueue = new UpdateTaskList();

	/**
	 * Shut down and set to null only by releaseResources(true).
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Uptime in milliseconds of the last RandomUtils.refresh call.
	 */
	private long lastCleanupTime = 0;

	private boolean isTablet;

	/**
	 * Weak, so this scene does not keep the view reachable; getScene returns null before
	 * attachScene or once the view is collected.
	 */
	private WeakReference sceneRef;

	/**
	 * Stored so objects created later by the add methods get the same matrices as existing ones;
	 * null until setMatrices runs.
	 */
	private float[] projectionMatrix;

	private float[] viewMatrix;

	/**
	 * Read only by addLeaves, where it picks the bottom edge of the particle box.
	 */
	private boolean mirrored = false;

	/**
	 * Each setting has an applied twin holding the value the live objects were built from; the
	 * empty or false starting values make the first comparison in applySettings differ. This one
	 * is updated only in updateSky.
	 */
	private String appliedSkyType = "";

	private String skyType = "earth";

	private String appliedCloudType = null;

	private String cloudType = "earth";

	private String appliedElement = "";

	private String element = "tree";

	boolean lastBirds = false;

	boolean birds = true;

	private String appliedBirdNumber = "";

	private String birdNumber = "moderate";

	private boolean appliedFallingLeaves = false;

	private boolean fallingLeaves = true;

	private String appliedLeafAmount = "";

	private String leafAmount = "moderate";

	private static final int SHADER_COUNT = 13;
	private static final int MULTI_TEX_OPACITY_SHADER_INDEX = 2;

	/**
	 * Depth given to every falling leaf through setDepth.
	 */
	private static final float LEAVES_DEPTH = -29.997f;

	public FantasticNatureScene() {
		// Every slot starts at -1 so each loader builds its program on first request.
		for (int i = 0; i < shaderIds.length; ++i) {
			shaderIds[i] = -1;
		}
	}

	/**
	 * Callers such as addSky dereference the result without a check, so they rely on
	 * updatePreferences having returned early when no view is attached.
	 */
	private WallpaperView getScene() {
		if (sceneRef == null) {
			return null;
		}
		return (WallpaperView) sceneRef.get();
	}

	@Override
	protected void attachScene(WallpaperView scene, boolean isTablet) {

		this.isTablet = isTablet;

		// Clears the old reference before replacing it, so only the newest view is ever held.
		if (sceneRef != null) {
			sceneRef.clear();
		}
		sceneRef = new WeakReference(scene);

		// Eight key colours in matching pairs: NIGHT/DUSK, SUNRISE/MORNING, NOON/AFTERNOON and
		// EVENING/SUNSET share values.
		DayCycle.setColor(
				ColorKey.NIGHT,
				new float[] { 0.125f, 0.235f, 0.369f});

		DayCycle.setColor(
				ColorKey.SUNRISE,
				new float[] { 0.92f, 0.91f, 0.48f});
		DayCycle.setColor(
				ColorKey.MORNING,
				new float[] { 0.92f, 0.91f, 0.48f});
		DayCycle.setColor(
				ColorKey.NOON,
				new float[] { 1.0f, 1.0f, 1.0f});
		DayCycle.setColor(
				ColorKey.AFTERNOON,
				new float[] { 1.0f, 1.0f, 1.0f});
		DayCycle.setColor(
				ColorKey.EVENING,
				new float[] { 0.99f, 0.70f, 0.17f});
		DayCycle.setColor(
				ColorKey.SUNSET,
				new float[] { 0.99f, 0.70f, 0.17f});
		DayCycle.setColor(
				ColorKey.DUSK,
				new float[] { 0.125f, 0.235f, 0.369f});
		// Pins the cycle at NOON and then runs one update, so the cycle state is computed from
		// these colours before the first frame.
		DayCycle.setFixed(ColorKey.NOON, true);
		DayCycle.update(0L);

		Wind.tick();
	}

	@Override
	protected boolean isReady() {
		// drawables is set at declaration and never reassigned here, so this is always true; draw
		// also checks isLoaded.
		return (drawables != null);
	}

	@Override
	protected void releaseResources(boolean shutdown) {
		
		if (!isReady()) {
			return;
		}

		// Tasks are cleared first so no pending update still points at an object released below.
		taskQueue.clear();
		for (SceneObject drawable : drawables) {
			if (drawable != null) {
				drawable.release();
			}
		}
		drawables.clear();
		drawablesByName.clear();

		ScrollingLayer.clearAll(this);

		// A full shutdown also stops the executor and deletes every program slot, resetting it to
		// -1 so a later loader call rebuilds it; the non-shutdown path used by applySettings keeps
		// both.
		if (shutdown) {
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
			for (int i = 0; i < shaderIds.length; ++i) {
				GLES20.glDeleteProgram(shaderIds[i]);
				shaderIds[i] = -1;
			}
		}
	}

	@Override
	protected void setMatrices(float[] projectionMatrix, float[] viewMatrix) {

		this.projectionMatrix = projectionMatrix;
		this.viewMatrix = viewMatrix;

		// Pushes the new matrices to existing objects; objects created later read the stored
		// copies.
		for (SceneObject drawable : drawables) {
			if (drawable != null) {
				drawable.setMatrices(projectionMatrix, viewMatrix);
			}
		}
	}

	@Override
	protected void updatePreferences(SharedPreferences prefs, boolean isPreview) {

		if (getScene() == null) {
			return;
		}

		// Order matters: new values are read before applySettings compares them with the applied
		// ones, and updateSky runs last, once Sky and Sun exist. updateSky always receives false
		// for isPreview here.
		applyLightState(prefs);
		readPreferences(prefs);
		boolean addedAnything = applySettings(isPreview);

		clearDrawables();

		updateSky(prefs, false, addedAnything);
	}

	@Override
	public boolean draw() {

		// Returns false, drawing nothing, until the list reports it is loaded.
		if (!isReady() || !drawables.isLoaded()) {
			return false;
		}

		// State is updated before drawing so every object renders from the same frame's values.
		updateFrame();

		for (SceneObject drawable : drawables) {
			if (drawable != null && drawable.visible) {
				drawable.draw();
			}
		}

		return true;
	}

	@Override
	protected SceneObject findDrawable(String name) {

		// Only found objects are cached, so a missing name is searched again on every call; for
		// example the first findDrawable("Sky") searches the list and later calls read the cache.
		if (!drawablesByName.containsKey(name)) {
			SceneObject drawable = drawables.findByName(name);
			if (drawable != null) {
				drawablesByName.put(name, drawable);
			}
			return drawable;
		}

		return (SceneObject) drawablesByName.get(name);
	}

	/**
	 * Returns every match, unlike findDrawable, which yields only one.
	 */
	protected ArrayList getDrawables(String name) {
		return drawables.findAllByName(name);
	}

	@Override
	protected void addDrawable(SceneObject drawable) {
		drawables.add(drawable);
		// Each object gets its own update task, so updateFrame advances it from the next frame on.
		taskQueue.add(new UpdateTask(drawable));
	}

	@Override
	protected boolean removeDrawable(SceneObject drawable) {

		if (drawable == null) {
			return false;
		}
		boolean removed = drawables.remove(drawable);
		// The cache entry is dropped even when the object was not in the list; the task is removed
		// and the object released only if removal succeeded.
		drawablesByName.remove(drawable.getName());
		if (removed) {
			taskQueue.removeFor(drawable);
			drawable.release();
		}
		return removed;
	}

	protected boolean removeDrawableByName(String name) {

		// Removes only one object with this name; the add methods call it once per name they
		// expect.
		SceneObject drawable = findDrawable(name);
		if (drawable == null) {
			return false;
		}
		return removeDrawable(drawable);
	}

	public void clearDrawables() {
		// Locks the list object itself during the refresh.
		synchronized (drawables) {
			drawables.refresh();
		}
	}

	@Override
	protected void updateSky(SharedPreferences prefs, boolean isPreview, boolean addedAnything) {
		
		// Restyling is forced when objects were rebuilt or the sky type changed; a day-cycle
		// change alone restyles the sky with false as the second argument.
		boolean applySkyType = addedAnything || !appliedSkyType.equals(skyType);
		
		if (applySkyType || DayCycle.hasChanged()) {
			appliedSkyType = skyType;

			// Sky and Sun must already exist: findDrawable returns null otherwise and the result
			// is dereferenced.
			SceneObject skyDrawable = findDrawable("Sky");
			skyDrawable.applyStyle(appliedSkyType, applySkyType);

			if (appliedSkyType.equals("alien")) {
				SceneObject planetDrawable = findDrawable("Sun");
				planetDrawable.applyStyle(null, false);
			}
		}
		
		// Sun is restyled on every call, so with the alien sky it is styled twice in one call.
		SceneObject sunDrawable = findDrawable("Sun");
		sunDrawable.applyStyle(null, false);
		
	}

	@Override
	protected void updateFrame() {

		Wind.tick();

		// Names must match those given to ScrollingLayer.create in addClouds.
		ScrollingLayer.update("large_clouds", this);
		ScrollingLayer.update("small_clouds", this);

		long now = SystemClock.uptimeMillis();

		// Refresh the shared random source every ten seconds.
		if (now - lastCleanupTime >= 10000) {
			RandomUtils.refresh();
			lastCleanupTime = now;
		}

		// Every task gets the same forced flag and timestamp, so all objects in one frame share one
		// clock.
		boolean dayChanged = DayCycle.update(0L);

		for (UpdateTask task : taskQueue) {
			task.setForced(dayChanged);
			task.setTime(now);
		}

		// Run all per-object updates in parallel and wait for them to finish.
		try {
			executor.invokeAll(taskQueue);
		} catch (InterruptedException e) {
			// Restores the interrupt status after invokeAll is interrupted; draw still goes on to
			// draw this frame.
			Thread.currentThread().interrupt();
		}
	}

	private void applyLightState(SharedPreferences prefs) {

		if (getScene() == null) {
			return;
		}

		// Re-pins the cycle at NOON on every preference pass, as attachScene does.
		DayCycle.setFixed(ColorKey.NOON, true);
	}

	private void readPreferences(SharedPreferences prefs) {

		skyType = prefs.getString("sky_type", "earth");
		cloudType = prefs.getString("cloud_type", "earth");
		applyWindStrength(prefs.getString("wind", "moderate"));
		element = prefs.getString("element", "tree");
		birds = prefs.getBoolean("birds", true);
		birdNumber = prefs.getString("bird_number", "moderate");
		// Falling leaves count as off for any element other than "tree", whatever the stored
		// preference says.
		fallingLeaves = prefs.getBoolean("falling_leaves", true) && element.equals("tree");
		leafAmount = prefs.getString("falling_leaves_amount", "moderate");
	}

	private boolean applySettings(boolean isPreview) {

		boolean addedAnything = false;

		// releaseResources(false) below removes every object, so a background rebuild forces every
		// later group to be rebuilt too. For example, changing only bird_number from moderate to
		// large leaves the first three checks false and reruns just addBirds.
		boolean shouldAddBackground = isPreview
				|| !appliedSkyType.equals(skyType)
				|| !appliedCloudType.equals(cloudType);

		if (shouldAddBackground) {
			releaseResources(false);
			addedAnything = true;

			// appliedSkyType is not updated here; updateSky does that later, and it sees
			// addedAnything as true.
			appliedCloudType = cloudType;
			addSky();
			addPlanet();
			
			addClouds();
			addMountains();
		}

		boolean shouldAddElement = shouldAddBackground
				|| !appliedElement.equals(element);

		if (shouldAddElement) {
			appliedElement = element;
			addTrees();
		}
		

		boolean shouldAddFallingLeaves = shouldAddBackground
				|| appliedFallingLeaves != fallingLeaves
				|| !appliedLeafAmount.equals(leafAmount);

		if (shouldAddFallingLeaves) {
			appliedFallingLeaves = fallingLeaves;
			appliedLeafAmount = leafAmount;
			addLeaves();
		}
		
		boolean shouldAddBirds = shouldAddBackground
		        || lastBirds != birds
				|| !appliedBirdNumber.equals(birdNumber);
		
		if (shouldAddBirds) {
			lastBirds = birds;
			appliedBirdNumber = birdNumber;
			addBirds();
		}

		// True only when the whole scene was rebuilt.
		return addedAnything;
	}

	private void spreadAlongWidth(ScrollingLayer frame, int numCells, float screenWidth, float screenX) {

		if (numCells == 0) {
			return;
		}

		// Splits the width into equal cells with a fixed left edge and growing right edges: phone
		// large clouds give 180 / 3 = 60, so cells end at 60, 120 and 180 from -90.
		float cellWidth = screenWidth / numCells;
		for (int i = 0; i < numCells; ++i) {
			frame.setCell(i, screenX, cellWidth * (i + 1));
		}
	}

	/**
	 * Each loader caches its program in a fixed slot (0 to 5 here) and returns the cached id on
	 * later calls; slots 1 to 5 share the multi_tex vertex shader with different fragment shaders.
	 */
	@Override
	protected int loadSingleTexShader(Context context) {
		if (shaderIds[0] == -1) {
			shaderIds[0] = ShaderLoader.load(context,
					R.raw.single_tex_vs,
					R.raw.single_tex_fs);
		}
		return shaderIds[0];
	}

	@Override
	protected int loadMultiTexShader(Context context) {
		if (shaderIds[1] == -1) {
			shaderIds[1] = ShaderLoader.load(context,
					R.raw.multi_tex_vs,
					R.raw.multi_tex_fs);
		}
		return shaderIds[1];
	}

	protected int loadMultiTexOpacityShader(Context context) {
		if (shaderIds[MULTI_TEX_OPACITY_SHADER_INDEX] == -1) {
			shaderIds[MULTI_TEX_OPACITY_SHADER_INDEX] = ShaderLoader.load(context,
					R.raw.multi_tex_vs,
					R.raw.multi_tex_opacity_fs);
		}
		return shaderIds[MULTI_TEX_OPACITY_SHADER_INDEX];
	}

	protected int loadHueColorShader(Context context) {
		if (shaderIds[3] == -1) {
			shaderIds[3] = ShaderLoader.load(context,
					R.raw.multi_tex_vs,
					R.raw.multi_tex_hue_color_fs);
		}
		return shaderIds[3];
	}

	protected int loadHueColorOpacityShader(Context context) {
		if (shaderIds[4] == -1) {
			shaderIds[4] = ShaderLoader.load(context,
					R.raw.multi_tex_vs,
					R.raw.multi_tex_hue_color_opacity_fs);
		}
		return shaderIds[4];
	}

	protected int loadTwoTexBlendShader(Context context) {
		if (shaderIds[5] == -1) {
			shaderIds[5] = ShaderLoader.load(context,
					R.raw.multi_tex_vs,
					R.raw.two_tex_blend_fs);
		}
		return shaderIds[5];
	}

	private void applyWindStrength(String strength) {

		// Maps names to strengths 0.2, 1, 3 and 6; any other string leaves the current strength
		// unchanged.
		if (strength.equals("light")) {
			Wind.setStrength(0.2f);
		}
		if (strength.equals("moderate")) {
			Wind.setStrength(1f);
		}
		if (strength.equals("strong")) {
			Wind.setStrength(3f);
		}
		if (strength.equals("storm")) {
			Wind.setStrength(6f);
		}
	}

	private void addSky() {
		Sky sky = new Sky(
				getScene(),
				loadSingleTexShader(getScene().getContext()),
				loadTwoTexBlendShader(getScene().getContext()),
				isTablet, false, 1f);
		sky.setMatrices(projectionMatrix, viewMatrix);
		addDrawable(sky);
	}
	
	private void addPlanet() {
		// Uses skyType rather than appliedSkyType, because the applied value is only updated later
		// in updateSky.
		Sun planet = new Sun(
				getScene(),
				loadMultiTexOpacityShader(getScene().getContext()),
				isTablet, skyType
						.equals("alien"), false, 1f);
		planet.setMatrices(projectionMatrix, viewMatrix);
		addDrawable(planet);
	}

	private void addClouds() {
		// Clears old layers and removes any cloud and rain objects first; removeDrawableByName
		// just returns false when a name is absent.
		ScrollingLayer.clearAll(this);
		for (SceneObject drawable : (ArrayList<SceneObject>) getDrawables("Cloud")) {
			removeDrawable(drawable);
		}
		removeDrawableByName("RainSky");
		removeDrawableByName("RainDarkness");
		removeDrawableByName("Rain");
		int numLargeClouds = 3;
		int numSmallClouds = 4;

		ScrollingLayer largeCloudFrame;
		ScrollingLayer smallCloudFrame;
		// Tablet and phone use different layer widths, offsets and speeds; note that the
		// small-cloud cells start from a different x than the layer itself.
		if (isTablet) {
			largeCloudFrame = ScrollingLayer.create(
					"large_clouds", this, numLargeClouds,
					370, -185, 0, 6.0f, 0.002f);
			spreadAlongWidth(largeCloudFrame, numLargeClouds, 370, -185);

			smallCloudFrame = ScrollingLayer.create(
					"small_clouds", this, numSmallClouds,
					460, -230, 45, 60.0f, 0.007f);
			spreadAlongWidth(smallCloudFrame, numSmallClouds, 460, -115);
		} else {
			largeCloudFrame = ScrollingLayer.create(
					"large_clouds", this, numLargeClouds,
					180, -90, -3, 3f, 0.001f);
			spreadAlongWidth(largeCloudFrame, numLargeClouds, 180, -90);

			smallCloudFrame = ScrollingLayer.create(
					"small_clouds", this, numSmallClouds,
					240, -120, 35, 50f, 0.004f);
			spreadAlongWidth(smallCloudFrame, numSmallClouds, 240, -60);
		}

		// Cloud indices start at 1, one per cell of the named layer.
		for (int i = 0; i < numLargeClouds; ++i) {
			LargeCloud cloud = new LargeCloud(
					getScene(),
					this,
					loadHueColorShader(getScene().getContext()),
					isTablet,
					i + 1,
					"large_clouds");
			cloud.setMatrices(projectionMatrix, viewMatrix);
			addDrawable(cloud);
		}
		for (int i = 0; i < numSmallClouds; ++i) {
			SmallCloud cloud = new SmallCloud(
					getScene(),
					this,
					loadHueColorOpacityShader(getScene().getContext()),
					isTablet,
					i + 1,
					"small_clouds");
			cloud.setMatrices(projectionMatrix, viewMatrix);
			addDrawable(cloud);
		}
	}

	private void addMountains() {
		Background mountains = new Background(
				getScene(),
				loadHueColorShader(getScene().getContext()),
				isTablet, false, 1f);
		mountains.setMatrices(projectionMatrix, viewMatrix);
		addDrawable(mountains);
	}

	private void addTrees() {
		removeDrawableByName("Tree");
		removeDrawableByName("Fountain");
		removeDrawableByName("FloodingWater");
		// For any other element, the old objects are removed and nothing is added.
		if (appliedElement.equals("tree")) {
			Tree tree = new Tree(
					getScene(),
					loadHueColorShader(getScene().getContext()),
					isTablet, false, 1f);
			tree.setMatrices(
					projectionMatrix, viewMatrix);
			addDrawable(tree);
		}
	}

	private void addBirds() {
		// Rebuilding starts by removing every Bird object, so turning birds off leaves none.
		for (SceneObject drawable : (ArrayList<SceneObject>) getDrawables("Bird")) {
			removeDrawable(drawable);
		}
		if (!lastBirds) {
			return;
		}
		float eagle_scale = 0f;
		float min_y = 0f;
		float max_y = 0f;
		float y_drift = 0f;
		float target_scale = 0f;
		float eagle_speed = 0f;
		float movement_range = 0f;
		if (isTablet) {
			eagle_scale = 3.5f;
			min_y = 5f;
			max_y = 25f;
			y_drift = 10f;
			target_scale = 3.0f;
			eagle_speed = 0.015f;
			movement_range = 95f;
		} else {
			eagle_scale = 2.5f;
			min_y = 0;
			max_y = 20f;
			y_drift = 10f;
			target_scale = 3.0f;
			eagle_speed = 0.01f;
			movement_range = 45f;
		}
		Bird eagle1 = new Bird(
				getScene(),
				loadHueColorShader(getScene().getContext()),
				isTablet, "EagleBird1", eagle_scale, -40f,
				"Birds/Eagle/frame_", 30, true, true);
		eagle1.setFlightPath(-movement_range,
				movement_range, min_y, max_y, y_drift,
				eagle_speed, target_scale, false);
		eagle1.setMatrices(
				projectionMatrix, viewMatrix);
		addDrawable(eagle1);
		// Eagle followers: 2 for "large", 1 for "moderate", 0 for anything else.
		int numBirds = appliedBirdNumber.equals("large") ? 2
				: (appliedBirdNumber.equals("moderate") ? 1 : 0);

		for (int i = 0; i < numBirds; ++i) {
			Bird eagle = new Bird(
					getScene(),
					loadHueColorShader(getScene().getContext()),
					isTablet, "EagleBird" + (i + 2), eagle_scale,
					-40f + ((i + 1) * 0.001f), null, 30, true, false);
			eagle1.addFollower(eagle);
			eagle.setFlightPath(
					-movement_range, movement_range, min_y,
					max_y, y_drift, eagle_speed,
					target_scale,
					RandomUtils.randomInt(0, 100) >= 50);
			eagle.setMatrices(
					projectionMatrix, viewMatrix);
			addDrawable(eagle);
		}

		// Small birds reuse movement_range from the eagle settings and get their own height band
		// and speed.
		if (isTablet) {
			eagle_scale = 3f;
			min_y = 20;
			max_y = 35f;
			y_drift = -10f;
			target_scale = 3.0f;
			eagle_speed = 0.0025f;
		} else {
			eagle_scale = 2f;
			min_y = 20;
			max_y = 30f;
			y_drift = -10f;
			target_scale = 3.0f;
			eagle_speed = 0.0015f;
		}

		Bird smallBird1 = new Bird(
				getScene(),
				loadHueColorShader(getScene().getContext()),
				isTablet, "SmallBird1", eagle_scale, -45f,
				"Birds/SmallBird1/frame_", 10, false, true);
		smallBird1.setFlightPath(-movement_range,
				movement_range, min_y, max_y, y_drift,
				eagle_speed, target_scale, false);
		smallBird1.setMatrices(
				projectionMatrix, viewMatrix);
		addDrawable(smallBird1);

		Bird smallBird2 = new Bird(
				getScene(),
				loadHueColorShader(getScene().getContext()),
				isTablet, "SmallBird2", eagle_scale,
				-44.999f, "Birds/SmallBird2/frame_", 10,
				false, true);
		smallBird2.setFlightPath(-movement_range,
				movement_range, min_y, max_y, y_drift,
				eagle_speed, target_scale, false);
		smallBird2.setMatrices(
				projectionMatrix, viewMatrix);
		addDrawable(smallBird2);

		numBirds = 0;

		// Small-bird followers are 4, 2 or 0; with the leads, "large" gives 1 + 2 + 2 + 4 = 9
		// birds, "moderate" 6 and "small" 3.
		if (appliedBirdNumber.equals("small")) {
			numBirds = 0;
		} else if (appliedBirdNumber.equals("moderate")) {
			numBirds = 2;
		} else if (appliedBirdNumber.equals("large")) {
			numBirds = 4;
		}
		for (int i = 0; i < numBirds; ++i) {
			Bird smallBird = new Bird(
					getScene(),
					loadHueColorShader(getScene().getContext()),
					isTablet, "SmallBird" + (i + 3), eagle_scale,
					-45f + ((i + 2) * 0.001f), null, 10, false, false);
			// Each follower is randomly assigned to one of the two lead small birds.
			if (RandomUtils.randomInt(0, 100) < 50) {
				smallBird1.addFollower(smallBird);
			} else {
				smallBird2.addFollower(smallBird);
			}
			smallBird.setFlightPath(
					-movement_range, movement_range, min_y,
					max_y, y_drift, eagle_speed,
					target_scale,
					RandomUtils.randomInt(0, 100) >= 50);
			smallBird.setMatrices(
					projectionMatrix, viewMatrix);
			addDrawable(smallBird);
		}
	}

	private void addLeaves() {
		for (SceneObject drawable : (ArrayList<SceneObject>) getDrawables("Leaf")) {
			removeDrawable(drawable);
		}
		// The pool and its update task are cleared before the early return, so switching leaves off
		// also removes the particles.
		taskQueue.removeFor(ParticlePool.find("falling_leaves", this));
		ParticlePool.release("falling_leaves", this);
		if (!appliedFallingLeaves) {
			return;
		}

		Rect box;
		// The four boxes differ only in their last value, which depends on mirrored.
		if (mirrored) {
			if (isTablet) {
				box = new Rect(-18, 4, 22, -20);
			} else {
				box = new Rect(-8, -6, 12, -21);
			}
		} else {
			if (isTablet) {
				box = new Rect(-18, 4, 22, -18);
			} else {
				box = new Rect(-8, -6, 12, -18);
			}
		}

		// The same count sizes the pool and the number of Leaf objects, and each leaf gets its own
		// index i into the pool.
		int particleCount = ParticlePool.particleCount(appliedLeafAmount);

		ParticlePool particles = ParticlePool.create(
				"falling_leaves",
				this, box, particleCount, isTablet ? 0.003f : 0.002f);

		// The pool is not a drawable, so its update task is queued directly; the pool is started
		// before its leaves are added.
		taskQueue.add(new UpdateTask(particles));
		ParticlePool.startPool("falling_leaves", this);
		for (int i = 0; i < particleCount; ++i) {
			Leaf leaf = new Leaf(
					getScene(),
					this,
					loadHueColorShader(getScene().getContext()),
					isTablet, i, "falling_leaves", "FallingLeaves/leaf",
					4);
			leaf.setDepth(LEAVES_DEPTH);
			leaf.setMatrices(projectionMatrix, viewMatrix);
			addDrawable(leaf);
		}
	}
}
