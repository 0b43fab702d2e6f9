package com.bitfire.postprocessing.effects;

import com.badlogic.gdx.utils.Disposable;
import com.bitfire.postprocessing.filters.Blur;

/**
 * Stand-in for the post-processing library's bloom effect (not served by any registry, a renderer
 * effect that is not rebuilt here): it takes its settings and draws nothing.
 */
public class Bloom implements Disposable {

    public static class Settings {
        public Settings(String name, Blur.BlurType blurType, int blurPasses, float blurAmount, float bloomThreshold,
                        float baseIntensity, float baseSaturation, float bloomIntensity, float bloomSaturation) {
        }
    }

    public Bloom(int fboWidth, int fboHeight) {
    }

    public void setBlurType(Blur.BlurType blurType) {
    }

    public void setSettings(Settings settings) {
    }

    @Override
    public void dispose() {
    }
}
