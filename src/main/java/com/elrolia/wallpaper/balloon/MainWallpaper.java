/*
 * Runs the balloon live wallpaper. It builds the configuration, picks the scene and sets up a
 * perspective camera, a model batch and a parallax camera controller. Each frame it then reloads
 * queued preference keys, feeds the gyroscope to the parallax controller, and animates and renders
 * the scene. The scene and the controller get resizes through the shared resizables list. Input is
 * only wired in onAssetsLoaded, after create has started asset loading, and Android wallpaper
 * callbacks are passed on to the scene when it implements the listener.
 */
package com.elrolia.wallpaper.balloon;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elrolia.wallpaper.balloon.scenes.BalloonScene;
import com.elrolia.wallpaper.balloon.scenes.BalloonThumbnailsScene;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.BaseWallpaper;
import com.elrolia.wallpaper.base.Scene;
import com.elrolia.wallpaper.base.entities.BenchmarkEntity;
import com.elrolia.wallpaper.base.entities.FpsEntity;
import com.elrolia.wallpaper.base.entities.SliderEntity;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.base.parallax.ParallaxTextureEntitiesContainer;
import com.elrolia.wallpaper.base.shaders.CustomDefaultShaderProvider;

public class MainWallpaper extends BaseWallpaper implements AndroidWallpaperListener{
	private static final boolean DEBUG = false;
	private PerspectiveCamera cam;
	private CameraInputController camController;
	/**
	 * Queue of changed preference keys with no duplicates, drained in arrival order by
	 * animateFrame.
	 */
	private Array<String> preferencesChanged = new Array<String>();
	private boolean landscapeOrientation;
	private InputMultiplexer inputMultiplexer;
	private ParallaxCameraController camParallaxController;
	private ScreenViewport viewport;
	public static SliderEntity sliderEntity;
	public static SliderEntity sliderEntity2;
	public static SliderEntity sliderEntity3;
	public static SliderEntity sliderEntity4;
	
	//debug drawing entities
	private FpsEntity fpsEntity;
	private BenchmarkEntity benchmarkEntity;
	private ModelBatch modelBatch;


	@Override
	public void create() {
		// An existing configuration is kept, so a second create reuses it and only reloads values.
		if(configuration == null)
			configuration = new Configuration();
		com.badlogic.gdx.Preferences prefs = Gdx.app.getPreferences("preferences");
		configuration.reloadConfiguration(prefs);

		scene = getDefaultScene();
		// Registered before any further reload, so the scene hears of later setting changes.
		if(scene instanceof BaseConfiguration.ConfigurationChangeListener)
			configuration.addConfigurationChangeListener((BaseConfiguration.ConfigurationChangeListener) scene);
		resizables.add(scene);
		
		final CustomDefaultShaderProvider shaderProvider = new CustomDefaultShaderProvider();

		shaderProvider.configPerPixelShader.numPointLights = 1;

		// The sorter is empty, so renderables are drawn in the order they are submitted.
		modelBatch = new ModelBatch(null, shaderProvider, new RenderableSorter() {
			@Override
			public void sort (Camera camera, Array<Renderable> renderables){

				
			}});

		disposableContainer.add(modelBatch);
		// Field of view 67 degrees; only depths between 1 and 250 units are drawn.
		cam = new PerspectiveCamera(67f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		cam.near = 1f;
		cam.far = 250f;
		cam.update();
		

		assets = new AssetManager();
		// Set before scene.initialize, which gets the asset manager to queue its assets.
		loadingAssets = true;
		scene.initializeEnvironment();
		scene.initialize(assets, modelBatch, cam);
		
		// Needs the camera and the loaded "distance" setting, so it comes after both.
		createCamParallaxController();
		
		viewport = new ScreenViewport(cam);
		landscapeOrientation = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
		// Base create runs last, once scene, camera and assets exist.
		super.create();
	}

	@Override
	protected void onAssetsLoaded(){
		super.onAssetsLoaded();

		// A fresh multiplexer is built once assets have loaded; the scene attaches its processors
		// first, so they get events before the desktop helper.
		inputMultiplexer = new InputMultiplexer();
		attachGestureListener();
		//--^^^ attach gesture listener to scene ^^^--

		if(Gdx.app.getType().equals(Application.ApplicationType.Desktop)){
			inputMultiplexer.addProcessor(new InputAdapter() {

				// A value of -1 means no position yet, so the first mouse move only records where
				// the pointer is.
				float lastScreenX = -1;
				float lastScreenY = -1;
				
				float desktopFakeGyroStrength = 0.05f;
				@Override
				public boolean keyTyped(char c) {
					// On desktop, F1 ends the process.
					if (Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
						System.exit(-1);
						return true;
					}
					return super.keyTyped(c);
				}
				
				@Override
				public boolean mouseMoved(int screenX, int screenY) {

					// holding the key turns mouse movement into fake gyroscope input
					if(lastScreenX != -1 && lastScreenY != -1 && Gdx.input.isKeyPressed(Input.Keys.G)){
						
						// For example, a 20 pixel move to the right while G is held passes 20 ×
						// 0.05 = 1.0 as the X value.
						camParallaxController.update((screenX - lastScreenX) * desktopFakeGyroStrength, (screenY - lastScreenY)  * desktopFakeGyroStrength);
					}
					
					lastScreenX = screenX;
					lastScreenY = screenY;	
					
					// Returns false so later processors still see the movement.
					return false;
				}
			});
		}

		Gdx.input.setInputProcessor(inputMultiplexer);
	}
	
	@Override
	public void onSharedPreferenceChanged(String key){
		// Queued once per key; animateFrame does the reload.
		if(!preferencesChanged.contains(key, false))
			preferencesChanged.add(key);
		if(key.equals("distance")){
			// The new distance is applied now, so the controller below takes its limits and the
			// camera's new resting place.
			configuration.reloadConfiguration(Gdx.app.getPreferences("preferences"), key);
			// The old controller is removed by identity before a new one is added, so only the
			// controller with the new limits gets resizes.
			resizables.removeValue(camParallaxController, true);
			createCamParallaxController();
		}
		if(key.equals("gyro")){
			// Switching gyro clears any offset the controller has built up.
			camParallaxController.reset();
		}
		// A resize with the current size pushes the change to the viewport and every resizable.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
	

	private void createCamParallaxController(){
		camParallaxController = new ParallaxCameraController(cam, new ParallaxTextureEntitiesContainer());
		camParallaxController.focusPoint.set(0,0,0);
		camParallaxController.setRotationUpAxis(Vector3.Y);
		
		String distance = configuration.getString("distance");
		// Smaller first speed values move the camera more slowly: near 0.2 with a limit of 15, far
		// 0.05 with 5, and any other value 0.15 with 10.
		if(distance.equals("near")){
			camParallaxController.setSpeed(0.2f,  1f);
			camParallaxController.setMaxMovement(2, 15);
		}
		else if(distance.equals("far")){
			camParallaxController.setSpeed(0.05f,  1f);
			camParallaxController.setMaxMovement(2, 5);
		}
		else{
			camParallaxController.setSpeed(0.15f,  1f);
			camParallaxController.setMaxMovement(2, 10);
		}
		
		resizables.add(camParallaxController);
	}

	

	@Override
	public void resize(int width, int height){
		super.resize(width, height);
		viewport.update(width, height);
		// Read from the graphics size rather than the arguments.
		landscapeOrientation = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
	}

	private Scene getDefaultScene() {
		String sceneSetting = configuration.getString("scene");
		if (sceneSetting.equals("BalloonThumbnailsScene"))
			return new BalloonThumbnailsScene();

		return new BalloonScene();
	}

	@Override public void onRender(){
		// Clears to a fixed dark blue-grey and resets depth, since the scene draws in 3D.
		Gdx.gl.glClearColor(0.135f, 0.206f, 0.235f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		scene.render(modelBatch, cam);
	}

	@Override
	protected void animateFrame(float delta){

		// Keys are reloaded one at a time, oldest first, until the queue is empty.
		while(preferencesChanged.size > 0){
			com.badlogic.gdx.Preferences prefs = Gdx.app.getPreferences("preferences");
			configuration.reloadConfiguration(prefs, preferencesChanged.removeIndex(0));
		}
		if(configuration.getBool("gyro")){
			camParallaxController.update(Gdx.input.getGyroscopeX(), Gdx.input.getGyroscopeY());
		}

		if(camController != null)
			camController.update();
		// Delta is capped at 1000 before the scene sees it.
		scene.animate(Math.min(delta, 1000f));
	}

	@Override
	public void resume(){
		super.resume();
	}


	private void attachGestureListener(){
		scene.attachInputProcessor(inputMultiplexer);
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// Offset, preview and icon-drop events reach the scene only if it implements
		// AndroidWallpaperListener; otherwise they are dropped.
		if(scene instanceof AndroidWallpaperListener)
			((AndroidWallpaperListener)scene).offsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	}

	@Override
	public void previewStateChange(boolean isPreview) {
		if(scene instanceof AndroidWallpaperListener)
			((AndroidWallpaperListener)scene).previewStateChange(isPreview);
	}

	@Override
	public void iconDropped(int x, int y) {
		if(scene instanceof AndroidWallpaperListener)
			((AndroidWallpaperListener)scene).iconDropped(x, y);
	}



}
