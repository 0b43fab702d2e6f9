/*
 * Sample wallpaper: create sets the base class's configuration, scene and asset manager to sample
 * instances, and onRender clears the screen to a fixed dark blue-grey.
 */
package com.elrolia.wallpaper.sample;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL30;
import com.elrolia.wallpaper.base.BaseWallpaper;
import com.elrolia.wallpaper.sample.scenes.TestScene;

public class MainWallpaper extends BaseWallpaper {

    @Override
    public void create() {

        configuration = new Configuration();
        scene = new TestScene();
        assets = new AssetManager();
    }

    @Override
    public void onRender() {

        Gdx.gl.glClearColor(0.135f, 0.206f, 0.235f, 1f);
        // Colour and depth are both cleared so the frame starts from empty buffers.
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
    }
}
