/*
 * Draws a texture region several times side by side along x and shifts the whole row by a scroll
 * offset, giving a continuously moving background. animate advances that offset and wraps it by
 * one region width. The spacing equals the region's draw width, read at construction and again on
 * resize. spawnInstances does nothing, since the copies are drawn directly in render.
 */
package com.elrolia.wallpaper.base.infinitescrolling;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elrolia.wallpaper.base.Resizable;
import com.elrolia.wallpaper.base.entities.TextureRegionEntity;

public class InfiniteScrollingTextureRegionEntity extends AbstractInfiniteScrolling implements Resizable {

    private float currentScrollPos = 0f;
    private final Color RESET_COLOR = Color.WHITE;
    private TextureRegionEntity textureRegionEntity;
    /**
     * Tint applied to every draw; white leaves the region unchanged.
     */
    private Color tintColor = Color.WHITE;

    public InfiniteScrollingTextureRegionEntity(int instancesCount, float xInitialPosition,
                                                float xMovementSpeed,
                                                TextureRegionEntity textureRegionEntity) {
        super(instancesCount, xInitialPosition, textureRegionEntity.getDrawWidth(), xMovementSpeed);
        this.textureRegionEntity = textureRegionEntity;
    }

    @Override
    public void spawnInstances() {
    }

    @Override
    public void animate(float delta) {
        this.currentScrollPos += xMovementSpeed * delta;

        // Reset background scroll to the start position
        if (currentScrollPos < -xDistanceBetween) {
            currentScrollPos += xDistanceBetween;
        }
    }

    public void setTintColor(float r, float g, float b, float a) {
        this.tintColor = new Color(r, g, b, a);
    }

    public void render(SpriteBatch batch) {
        // Draw the background based on the number of <code>stackedInstancesCount</code>
        for (int i = 0; i <= stackedInstancesCount - 1; i++) {
            // The colour is set for each draw and reset to white afterwards, so later draws on the
            // batch are not tinted.
            batch.setColor(tintColor);
            batch.draw(textureRegionEntity.getTextureRegion(),
                    xInitialPosition + currentScrollPos + textureRegionEntity.getxPos() + i *
                            xDistanceBetween,
                    textureRegionEntity
                            .getyPos(),
                    textureRegionEntity.getDrawWidth(), textureRegionEntity.getDrawHeight());
            batch.setColor(RESET_COLOR);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Update the distance between objects in case the background was resized
        this.xDistanceBetween = textureRegionEntity.getDrawWidth();
    }

}
