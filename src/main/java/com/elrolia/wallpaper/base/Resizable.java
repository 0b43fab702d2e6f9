/*
 * Lets a component recompute its sizes when the screen dimensions change.
 */
package com.elrolia.wallpaper.base;

public interface Resizable {
    void resize(int width, int height);
}
