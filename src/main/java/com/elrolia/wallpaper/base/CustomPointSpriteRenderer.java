/*
 * Point sprite particle renderer tied to CustomPointSpriteParticleBatch. It adds the position,
 * texture region, colour, scale and 2D rotation channels to the controller's particles for the
 * batch to draw from, and it accepts only that batch type.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.g3d.particles.ParticleChannels;
import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.renderers.ParticleControllerRenderer;
import com.badlogic.gdx.graphics.g3d.particles.renderers.PointSpriteControllerRenderData;

public class CustomPointSpriteRenderer extends
        ParticleControllerRenderer<PointSpriteControllerRenderData, CustomPointSpriteParticleBatch> {

    public CustomPointSpriteRenderer() {
        super(new PointSpriteControllerRenderData());
    }

    public CustomPointSpriteRenderer(CustomPointSpriteParticleBatch batch) {
        this();
        setBatch(batch);
    }

    /**
     * Needs a controller attached first; every channel except position gets an initializer, so new
     * particles start with preset region, colour, scale and rotation values.
     */
    public void allocateChannels() {
        renderData.positionChannel = controller.particles
                .addChannel(ParticleChannels.Position);
        renderData.regionChannel = controller.particles.addChannel(ParticleChannels.TextureRegion,
                ParticleChannels.TextureRegionInitializer.get());
        renderData.colorChannel = controller.particles.addChannel(ParticleChannels.Color,
                ParticleChannels.ColorInitializer.get());
        renderData.scaleChannel = controller.particles.addChannel(ParticleChannels.Scale,
                ParticleChannels.ScaleInitializer.get());
        renderData.rotationChannel = controller.particles.addChannel(ParticleChannels.Rotation2D,
                ParticleChannels.Rotation2dInitializer.get());
    }

    public boolean isCompatible(ParticleBatch<?> batch) {
        return batch instanceof CustomPointSpriteParticleBatch;
    }

    /**
     * The copy gets fresh render data but keeps the same batch instance as this renderer.
     */
    public ParticleControllerComponent copy() {
        return new CustomPointSpriteRenderer(batch);
    }

}
