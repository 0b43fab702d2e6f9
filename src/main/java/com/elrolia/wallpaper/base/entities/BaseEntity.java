/*
 * Lifecycle contract for scene entities: queue assets, build once loaded, draw in opaque and
 * transparent passes, then dispose.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Disposable;

public interface BaseEntity extends Disposable {
    void loadAssets();

    void create();

    boolean isCreated();

    void render();

    void renderTransparent();

    void render(ModelBatch batch);

    void renderTransparent(ModelBatch batch);
}
