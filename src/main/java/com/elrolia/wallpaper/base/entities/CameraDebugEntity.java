/*
 * Draws a camera's view frustum as a wireframe line model. The lines are baked from the camera's
 * frustum when create runs and again on each resize after creation, so between those calls they do
 * not follow camera moves. render draws through the inherited batch and render(batch) through a
 * caller's, both without the environment.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.FrustumShapeBuilder;
import com.elrolia.wallpaper.base.Resizable;

public class CameraDebugEntity extends AbstractModelBaseEntity implements Resizable {
    private Model cameraDebug;
    private ModelInstance cameraDebugInstance;
    private boolean created = false;
    private final Camera camera;

    public CameraDebugEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment, Camera camera) {
        super(assetManager, modelBatch, environment);
        this.camera = camera;
    }

    @Override
    public void loadAssets() {
    }

    @Override
    public void create() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The GL_LINES part makes the builder emit the frustum edges as line segments rather than
        // triangles.
        modelBuilder.begin();
        FrustumShapeBuilder.build(
                modelBuilder.part("parts", GL20.GL_LINES, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal, new Material(ColorAttribute.createDiffuse(Color.WHITE))), camera
        );
        cameraDebug = modelBuilder.end();
        cameraDebugInstance = new ModelInstance(cameraDebug);

        created = true;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public void render() {
        if (!isCreated()) return;

        modelBatch.render(cameraDebugInstance);
    }

    @Override
    public void render(ModelBatch batch) {
        if (!isCreated()) return;

        batch.render(cameraDebugInstance);
    }

    @Override
    public void dispose() {
        if (!isCreated()) return;

        // The Model owns the mesh; the instance only refers to it.
        cameraDebug.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Before create there is no model to replace, so resizes are ignored until then.
        if (!isCreated()) return;

        // The previous model is freed before the rebuild, so each resize leaves only one frustum
        // mesh alive.
        cameraDebug.dispose();

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        FrustumShapeBuilder.build(
                modelBuilder.part("parts", GL20.GL_LINES, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal, new Material(ColorAttribute.createDiffuse(Color.WHITE))), camera
        );
        cameraDebug = modelBuilder.end();
        // A fresh instance is needed because the old one referred to the model disposed above.
        cameraDebugInstance = new ModelInstance(cameraDebug);
    }
}
