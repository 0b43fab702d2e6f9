package com.elrolia.wallpaper.balloon.scenes;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * BalloonScene without the sky, the sun decal and the lens flare, so a thumbnail of the selected
 * balloon can be taken.
 */
public class BalloonThumbnailsScene extends BalloonScene {

    @Override
    public void render(ModelBatch modelBatch, Camera cam) {
        if (!initialized)
            return;

        baseRender(modelBatch, cam);
    }
}
