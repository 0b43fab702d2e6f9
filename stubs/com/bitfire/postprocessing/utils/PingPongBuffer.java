package com.bitfire.postprocessing.utils;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

/**
 * Stand-in for the post-processing library's ping-pong buffer (not served by any registry): of the
 * two frame buffers it is given, which stay its caller's to dispose, begin binds the first and end
 * unbinds it.
 */
public class PingPongBuffer implements Disposable {
    private final FrameBuffer first;

    public PingPongBuffer(FrameBuffer first, FrameBuffer second) {
        this.first = first;
    }

    public void begin() {
        first.begin();
    }

    public void end() {
        first.end();
    }

    public void rebind() {
    }

    @Override
    public void dispose() {
    }
}
