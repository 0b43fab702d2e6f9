package com.bitfire.postprocessing;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.bitfire.postprocessing.effects.Bloom;

/**
 * Stand-in for the post-processing library's PostProcessor (not served by any registry, and a
 * renderer effect that is not rebuilt here): it keeps the effects it is given and disposes them.
 */
public class PostProcessor implements Disposable {
    private final Array<Bloom> effects = new Array<Bloom>();

    public PostProcessor(boolean useDepth, boolean useAlphaChannel, boolean use32Bits) {
    }

    public void addEffect(Bloom effect) {
        effects.add(effect);
    }

    @Override
    public void dispose() {
        for (Bloom effect : effects) {
            effect.dispose();
        }
    }
}
