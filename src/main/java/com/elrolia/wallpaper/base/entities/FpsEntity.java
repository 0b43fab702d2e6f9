/*
 * Shows the rate implied by the latest step and a rolling average over the last 60 steps, drawn as
 * scaled text with its own sprite batch.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.animations.Animatable;

public class FpsEntity implements BaseEntity, Animatable {
    private BitmapFont font;
    private float currentFPS;
    private float averageFPS;
    /**
     * Ring buffer of step times in seconds; fpsAveragesLastPos is the next slot to overwrite.
     */
    private float[] fpsAverages = new float[60];
    private int fpsAveragesLastPos = 0;
    private SpriteBatch spriteBatch;
    private boolean created = false;

    public FpsEntity() {
    }

    @Override
    public void loadAssets() {

    }

    public void create() {
        font = new BitmapFont(Gdx.files.internal("fonts/sans13.fnt"), Gdx.files.internal("fonts/sans13.png"), false);
        spriteBatch = new SpriteBatch();

        created = true;
    }

    public boolean isCreated() {
        return created;
    }

    public void animate(float deltaTime) {
        if (!created) return;

        fpsAverages[fpsAveragesLastPos++] = deltaTime;
        if (fpsAveragesLastPos == fpsAverages.length) fpsAveragesLastPos = 0;

        float sum = 0;
        for (float fpsAverage : fpsAverages) {
            sum += fpsAverage;
        }

        // The average is the inverted mean step time: 60 steps of 0.02 s give 50 FPS. Until 60
        // steps have arrived, the unfilled zero slots shrink the mean, so the average reads high.
        averageFPS = 1 / (sum / fpsAverages.length);
        // A zero step gives infinity under float division.
        currentFPS = 1 / deltaTime;
    }

    public void render() {
        if (!created) return;

        spriteBatch.begin();
        font.getData().setScale(3);
        font.draw(spriteBatch, "FPS: " + currentFPS + "\nAVG FPS: " + averageFPS, 100, 400);
        spriteBatch.end();
    }

    @Override
    public void render(ModelBatch batch) {

    }

    @Override
    public void renderTransparent() {

    }

    @Override
    public void renderTransparent(ModelBatch batch) {

    }

    public float getAverageFPS() {
        return averageFPS;
    }

    public void dispose() {
        // The font and batch exist only after create.
        if (!created) return;
        font.dispose();
        spriteBatch.dispose();
    }
}
