/*
 * Counts frames for a fixed wall-clock window that starts at create and draws the running count.
 * Once the window closes, it draws the frame total and the average rate instead.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.animations.Animatable;

public class BenchmarkEntity implements BaseEntity, Animatable {
    private BitmapFont font;
    private SpriteBatch spriteBatch;
    private boolean created = false;
    private long endTime;
    /**
     * Benchmark window in milliseconds: 180000 is three minutes.
     */
    private long runTime = 180000;
    private long collectedFrames = 0;
    private boolean ended = false;

    public BenchmarkEntity() {
    }

    public void create() {
        font = new BitmapFont(Gdx.files.internal("fonts/sans13.fnt"), Gdx.files.internal("fonts/sans13.png"), false);
        spriteBatch = new SpriteBatch();

        created = true;

        // The window starts at creation, not at the first animate call.
        endTime = System.currentTimeMillis() + runTime;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public void loadAssets() {

    }

    public void animate(float deltaTime) {
        if (!created) return;
        if (ended) return;

        // Timing uses the system clock, not deltaTime, and the frame that detects the deadline is
        // not counted.
        if (endTime < System.currentTimeMillis()) {
            ended = true;
            return;
        }

        collectedFrames++;
    }

    public void render() {
        if (!created) return;

        spriteBatch.begin();
        font.getData().setScale(3);
        // After the window, the rate is frames * 1000 / runTime, e.g. 5400 frames over 180000 ms
        // gives 30 FPS.
        if (!ended) {
            font.draw(spriteBatch, "Benchmarking.. " + collectedFrames, 100, 500);
        } else {
            // runTime is in milliseconds
            font.draw(spriteBatch, "Benchmark Frames: " + collectedFrames + "\nBenchmark FPS: " + (collectedFrames * 1000f / runTime), 100, 500);
        }
        spriteBatch.end();
    }

    @Override
    public void renderTransparent() {

    }

    @Override
    public void render(ModelBatch batch) {

    }

    @Override
    public void renderTransparent(ModelBatch batch) {

    }

    public void dispose() {
        // Before create the font and batch do not exist, so there is nothing to release.
        if (!created) return;
        font.dispose();
        spriteBatch.dispose();
    }
}
