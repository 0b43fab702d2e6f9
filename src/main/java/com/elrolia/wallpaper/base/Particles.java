/*
 * Adds two libGDX particle dynamics modifiers that change each particle's acceleration every
 * update. The strength is scaled over the particle's life. One adds random jitter on all three
 * axes; the other pushes along negative x and half as much along negative y.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.g3d.particles.ParallelArray;
import com.badlogic.gdx.graphics.g3d.particles.ParticleChannels;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier;
import com.badlogic.gdx.math.MathUtils;

/**
 * Offers additional Influencers to the {@link ParticleController}
 */
public class Particles {
    public static class CustomBrownianAcceleration extends DynamicsModifier.Strength {
        ParallelArray.FloatChannel accelerationChannel;

        public CustomBrownianAcceleration() {
        }

        /**
         * The copy constructor lets copy() clone the modifier when the particle controller is
         * duplicated.
         */
        public CustomBrownianAcceleration(CustomBrownianAcceleration rhs) {
            super(rhs);
        }

        @Override
        public void allocateChannels() {
            super.allocateChannels();
            accelerationChannel = controller.particles.addChannel(ParticleChannels.Acceleration);
        }

        @Override
        public void update() {
            // Offset 2 in the life channel is the life percent in libGDX's layout, so k walks that
            // slot while l walks the acceleration xyz.
            int k = 2;
            for (int i = 0, l = 0, n = controller.particles.size; i < n; ++i, l += accelerationChannel.strideSize, k += lifeChannel.strideSize) {
                float scale = strengthValue.getScale(lifeChannel.data[k]);
                // Each axis gets an independent random value in [-1, 1] times the life-scaled
                // strength, so the jitter averages out over time.
                accelerationChannel.data[l + 0] += MathUtils.random(-1f, 1f) * scale;
                accelerationChannel.data[l + 1] += MathUtils.random(-1f, 1f) * scale;
                accelerationChannel.data[l + 2] += MathUtils.random(-1f, 1f) * scale;
            }
        }

        @Override
        public CustomBrownianAcceleration copy() {
            return new CustomBrownianAcceleration(this);
        }
    }

    public static class CustomPolarAcceleration extends DynamicsModifier.Angular {

        ParallelArray.FloatChannel directionalVelocityChannel;

        public CustomPolarAcceleration() {
        }

        public CustomPolarAcceleration(CustomPolarAcceleration rhs) {
            super(rhs);
        }

        @Override
        public void allocateChannels() {
            super.allocateChannels();
            directionalVelocityChannel = controller.particles.addChannel(ParticleChannels.Acceleration);
        }

        @Override
        public void update() {
            int k = 2;
            // c steps through acceleration entries while k follows each particle's life percent.
            for (int c = 0, n = controller.particles.size * directionalVelocityChannel.strideSize; c < n; c += directionalVelocityChannel.strideSize, k += lifeChannel.strideSize) {
                float scale = strengthValue.getScale(lifeChannel.data[k]);

                // The x push is -highMax*scale and the y push is half that, for example -2 and -1
                // for highMax 4 at full scale; z is untouched.
                directionalVelocityChannel.data[c + 0] += -strengthValue.getHighMax() * scale;
                directionalVelocityChannel.data[c + 1] += -strengthValue.getHighMax() * scale / 2f;
            }
        }

        @Override
        public CustomPolarAcceleration copy() {
            return new CustomPolarAcceleration(this);
        }
    }
}
