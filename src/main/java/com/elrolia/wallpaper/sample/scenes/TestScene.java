/*
 * Sample scene that gives the base Scene an Environment with no lights, loads no assets in
 * initialize, and leaves rendering to the base Scene's render.
 */
package com.elrolia.wallpaper.sample.scenes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.Scene;

public class TestScene extends Scene {

    @Override
    public void initializeEnvironment() {

        environment = new Environment();
    }

    @Override
    public void initialize(AssetManager assets, ModelBatch batch, Camera camera) {


    }

    @Override
    public void render(ModelBatch batch, Camera camera) {
        // Any extra drawing added below runs after the base rendering.
        super.render(batch, camera);


    }
}
