/*
 * Draws the sky as a large sphere model, seen from inside, textured with a cubemap that the caller
 * assigns to the public cubemap field before create(). The sphere has its own environment with
 * white ambient light, and render() recenters it on the camera each frame.
 */
package com.elrolia.wallpaper.balloon.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.math.Vector3;

public class SkyboxEntityV2 extends CubemapEntity {
    private final String MODEL_FILE = "balloon/models/sphere.g3db";
    private ModelInstance modelInstance;
    private Environment ownEnvironment;

    public Cubemap cubemap;

    public SkyboxEntityV2(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
        assetManager.load(MODEL_FILE, Model.class);
    }

    public void create() {
        Model sphereModel = assetManager.get(MODEL_FILE, Model.class);
        modelInstance = new ModelInstance(sphereModel);

        // Captures the cubemap the field holds at this moment; assigning another one later does
        // not change this attribute.
        CubemapAttribute skyboxCubemapAttribute = new CubemapAttribute(CubemapAttribute.EnvironmentMap, cubemap);
        ownEnvironment = new Environment();
        ownEnvironment.set(skyboxCubemapAttribute);
        ownEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1.f));

        // The negative scale on all three axes turns the sphere inside out, so its faces are seen
        // from the center.
        modelInstance.transform.setToScaling(-122, -122, -122);
        modelInstance.transform.rotate(Vector3.X, 90);
        created = true;
    }

    @Override
    public void render() {
        if (!created)
            return;
        // Following the camera position keeps the sphere centered on the viewer, so only camera
        // rotation changes what part of the sky is seen.
        modelInstance.transform.setTranslation(modelBatch.getCamera().position);
        modelBatch.render(modelInstance, ownEnvironment);
    }

    /**
     * Disposes the cubemap it was given, so the caller must not dispose it again or keep using it.
     */
    public void dispose() {
        if (!created)
            return;
        cubemap.dispose();
    }

    @Override
    public void resize(int width, int height) {
    }
}
