package com.bitfire.postprocessing.filters;

import com.badlogic.gdx.utils.Disposable;
import com.bitfire.postprocessing.utils.PingPongBuffer;

/**
 * Stand-in for the post-processing library's blur filter (not served by any registry, a renderer
 * effect that is not rebuilt here): it leaves the buffer it is given as it is.
 */
public class Blur implements Disposable {
    public enum BlurType {
        Gaussian3x3
    }

    public Blur(int width, int height) {
    }

    public void setAmount(int amount) {
    }

    public void render(PingPongBuffer buffer) {
    }

    @Override
    public void dispose() {
    }
}
