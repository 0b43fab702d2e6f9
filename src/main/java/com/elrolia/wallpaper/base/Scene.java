/*
 * Base class for a wallpaper scene. It keeps entities in lists that drive rendering, creation,
 * animation, resizing and disposal. Subclasses build the scene in initialize and may add extra
 * resizables or disposables to the protected lists. The lifecycle hooks at the end do nothing
 * unless a subclass overrides them.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.entities.BaseEntity;

public abstract class Scene implements Animatable, Resizable, Disposable {

    public Environment environment;
    private Array<BaseEntity> renderableEntities = new Array<>();
    private Array<BaseEntity> loadAssetsEntities = new Array<>();
    protected Array<Resizable> resizables = new Array<>();
    protected Array<Disposable> disposables = new Array<>();

    public abstract void initialize(AssetManager assetManager, ModelBatch modelBatch, Camera camera);

    public abstract void initializeEnvironment();

    public void attachInputProcessor(InputMultiplexer inputMultiplexer) {
    }

    /**
     * Every entity is rendered and disposed. Only entities added with loadAssets true start
     * loading now and are later built in create(). Resizable ones are also registered for resize.
     */
    public void add(BaseEntity entity, boolean loadAssets) {
        renderableEntities.add(entity);
        if (loadAssets) {
            loadAssetsEntities.add(entity);
            entity.loadAssets();
        }
        if (entity instanceof Resizable) {
            resizables.add((Resizable) entity);
        }
        disposables.add(entity);
    }

    public void add(BaseEntity entity) {
        this.add(entity, true);
    }

    public void render(ModelBatch modelBatch, Camera activeCam) {
        // One begin/end spans both passes, so all opaque renders come before all transparent ones
        // in the same frame.
        modelBatch.begin(activeCam);
        this.render();
        this.renderTransparent();
        modelBatch.end();
    }

    private void renderTransparent() {
        for (BaseEntity entity : renderableEntities) {
            entity.renderTransparent();
        }
    }

    private void render() {
        for (BaseEntity entity : renderableEntities) {
            entity.render();
        }
    }

    /**
     * Skips entities already created, so calling it again creates only newly added ones.
     */
    public void create() {
        for (BaseEntity entity : loadAssetsEntities) {
            if (!entity.isCreated()) entity.create();
        }
    }

    @Override
    public void animate(float delta) {
        for (BaseEntity entity : renderableEntities) {
            if (entity instanceof Animatable) ((Animatable) entity).animate(delta);
        }
    }

    @Override
    public void resize(int width, int height) {
        for (Resizable resizable : resizables) {
            resizable.resize(width, height);
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    public void onOffsetChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    public void onPreviewStateChanged(boolean isPreview) {
    }

    public void onResume() {

    }
}
