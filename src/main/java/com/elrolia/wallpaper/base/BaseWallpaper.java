/*
 * Drives a libGDX application in two phases. A subclass sets assets and loadingAssets and supplies
 * the scene; each frame then polls the asset manager until it reports done, creates the scene and
 * resends the screen size to the registered resizables. From then on each frame is advanced by its
 * delta time before onRender draws it. Resume and dispose are passed to the scene when one exists,
 * and dispose also frees the disposable container and the asset manager.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;

/**
 * Root of a wallpaper. While loadingAssets is set, each frame advances the asset manager; once it
 * is done the scene is created, and from then on every frame is animated before it is rendered.
 */
public abstract class BaseWallpaper implements ApplicationListener {
    protected BaseConfiguration configuration;
    protected Scene scene;
    protected AssetManager assets;
    protected boolean loadingAssets = false;
    protected Array<Resizable> resizables = new Array<Resizable>();
    protected DisposableContainer disposableContainer = new DisposableContainer();

    @Override
    public void create() {
    }

    protected void onAssetsLoaded() {
        scene.create();
        // Resends the current screen size so resizables receive it once the scene has been
        // created.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void resize(int width, int height) {
        for (Resizable resizable : resizables) {
            resizable.resize(width, height);
        }
    }

    @Override
    public void render() {
        // The short-circuit means assets.update is only called while loading, so assets may stay
        // null when loadingAssets is never set.
        if (loadingAssets && assets.update()) {
            loadingAssets = false;
            // Cleared before onAssetsLoaded, so this branch runs a single time even if the
            // callback takes long.
            onAssetsLoaded();
        }
        if (!loadingAssets) {
            animateFrame(Gdx.graphics.getDeltaTime());
        }
        // Called on every frame, including while assets are still loading and before the scene is
        // created.
        onRender();
    }

    protected void animateFrame(float delta) {
    }

    public abstract void onRender();

    public void onSharedPreferenceChanged(String key) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        if (scene != null) scene.onResume();
    }

    @Override
    public void dispose() {
        if (scene != null) scene.dispose();
        disposableContainer.dispose();
        // The null checks cover a wallpaper that never set a scene or an asset manager.
        if (assets != null) assets.dispose();
    }
}
