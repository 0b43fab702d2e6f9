/*
 * Shared base for 3D entities. It stores the asset manager, model batch and environment for
 * subclasses and supplies empty transparent passes, so opaque-only entities need not override
 * them.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public abstract class AbstractModelBaseEntity implements BaseEntity {
    protected final AssetManager assetManager;
    protected final ModelBatch modelBatch;
    protected final Environment environment;

    protected AbstractModelBaseEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        this.assetManager = assetManager;
        this.modelBatch = modelBatch;
        this.environment = environment;
    }

    @Override
    public void renderTransparent() {

    }

    @Override
    public void renderTransparent(ModelBatch batch) {

    }
}
