/*
 * Per-frame update contract: implementations advance their state by the elapsed time step they are
 * given.
 */
package com.elrolia.wallpaper.base.animations;

public interface Animatable {
    void animate(float delta);
}
