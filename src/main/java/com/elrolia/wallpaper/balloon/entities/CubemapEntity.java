/*
 * Draws a sunset environment cubemap, built from six internal images, around the batch's camera.
 * create() builds it and sets created, and render, dispose and resize do nothing before that;
 * loadAssets queues nothing because the images are read directly from files.
 */
package com.elrolia.wallpaper.balloon.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.Resizable;
import com.elrolia.wallpaper.base.entities.AbstractModelBaseEntity;
import com.elrolia.wallpaper.base.shaders.EnvironmentCubemap;

public class CubemapEntity extends AbstractModelBaseEntity implements Resizable {
    /**
     * Set by create() here and in subclasses; it guards render, dispose and resize.
     */
    protected boolean created;

    public EnvironmentCubemap envCubemap;

    public CubemapEntity(final AssetManager assetManager, final ModelBatch modelBatch, final Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
    }

    public void create() {
        final String DIR = "sample/data/cubemap/";
        envCubemap = new EnvironmentCubemap(
                Gdx.files.internal(DIR + "sunset_ft.jpg"),
                Gdx.files.internal(DIR + "sunset_bk.jpg"),
                Gdx.files.internal(DIR + "sunset_up.jpg"),
                Gdx.files.internal(DIR + "sunset_dn.jpg"),
                Gdx.files.internal(DIR + "sunset_rt.jpg"),
                Gdx.files.internal(DIR + "sunset_lf.jpg"));
        created = true;
    }

    public boolean isCreated() { return created; }

    public void render() {
        if (!created)
            return;
        envCubemap.render(modelBatch.getCamera());
    }

    /**
     * Draws nothing; drawing goes through render(), which uses the batch's camera.
     */
    public void render (ModelBatch modelBatch) {
        if (!created)
            return;
    }

    public void dispose() {
        if (!created)
            return;
        envCubemap.dispose();
    }

    @Override
    public void resize(int width, int height) {
        if (!created)
            return;
        // Scale grows with the height-to-width ratio: a 1080 by 1920 portrait screen gives 0.5 +
        // 1.4 * 1920/1080 ≈ 2.99, and a square one gives 1.9.
        envCubemap.setScale(0.5f + 1.4f * ((float)height)/width);
    }
}
