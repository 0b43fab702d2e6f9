/*
 * Holds one flare sprite sized from the shorter screen side and drawn centred on a position.
 * LensFlare sets that position before calling render.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class TextureRegionLensFlare implements Resizable {
    private TextureRegion textureRegion;
    private Vector2 size = new Vector2();
    public Vector2 position = new Vector2();
    private float scale;

    public TextureRegionLensFlare(TextureRegion textureRegion, float scale) {
        this.textureRegion = textureRegion;
        this.scale = scale;
        setSizeFromScale(scale);
    }

    private void setSizeFromScale(float scale) {
        // Height is the width times the region's aspect ratio. A 256x128 region at scale 0.2 on
        // 1080x1920 becomes 216x108.
        float ratio = (float) textureRegion.getRegionHeight() / textureRegion.getRegionWidth();
        size.set(Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * scale,
                Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * scale * ratio);
    }

    public TextureRegion getTextureRegion() {
        return textureRegion;
    }

    @Override
    public void resize(int width, int height) {
        // Ignores the arguments and reads the current size from Gdx.graphics.
        setSizeFromScale(scale);
    }

    public void render(SpriteBatch batch) {
        // Offsets by half the size so the position is the sprite's centre.
        batch.draw(textureRegion, position.x - size.x / 2f, position.y - size.y / 2f, size.x, size.y);
    }
}
