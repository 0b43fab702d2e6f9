/*
 * Gathers Disposable objects so they can be released together with one dispose call, in the order
 * they were added.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class DisposableContainer {

    private Array<Disposable> disposables = new Array<Disposable>();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void remove(Disposable disposable) {
        // Matches by identity, so only this exact instance is removed.
        disposables.removeValue(disposable, true);
    }

    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
