/*
 * Builds a water surface from a model. loadAssets queues the model, and create() adds wave and
 * water shader attributes, a tiled texture from balloon/dudv.png as the diffuse, and a reflection
 * texture from an FBO renderer when one has been set. setFboRenderer must therefore be called
 * before create() for the reflection to be attached. setEnvironmentMap must come after create(),
 * since it writes into the created instance's material.
 */
package com.elrolia.wallpaper.balloon.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.elrolia.wallpaper.base.MaterialUtils;
import com.elrolia.wallpaper.base.entities.AbstractModelBaseEntity;
import com.elrolia.wallpaper.base.fbo.FboRenderer;
import com.elrolia.wallpaper.base.shaders.WaterAttribute;
import com.elrolia.wallpaper.base.shaders.WaveAttribute;

public class SurfaceEntity extends AbstractModelBaseEntity {
    private Model surfaceModel;
    protected ModelInstance surfaceModelInstance;
    private FboRenderer fboRenderer;
    private Texture dudvTexture;
    private boolean created;

    /**
     * Protected and not final, and read only through getModelFileName(), so a subclass can
     * substitute its own model.
     */
    protected String SURFACE_MODEL_FILE =  "sample/data/models/surface.g3db";

    public SurfaceEntity (final AssetManager assetManager, final ModelBatch modelBatch, final Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    protected String getModelFileName() { return SURFACE_MODEL_FILE; }

    @Override
    public void loadAssets() {
        assetManager.load(getModelFileName(), Model.class);
    }

    @Override
    public void create() {
        surfaceModel = assetManager.get(getModelFileName(), Model.class);
        surfaceModelInstance = new ModelInstance(surfaceModel);

        // Only the first material is changed; any other materials of the model keep their
        // settings.
        MaterialUtils.cleanupMaterialFromBlenderNoBlending(surfaceModelInstance.materials.get(0));
        surfaceModelInstance.materials.get(0).set(new WaveAttribute(WaveAttribute.Type));
        surfaceModelInstance.materials.get(0).set(new WaterAttribute(WaterAttribute.Type));

        // This texture is created directly rather than through the AssetManager, so dispose() frees
        // it. Repeat wrap lets the pattern tile across the surface.
        dudvTexture = new Texture(Gdx.files.internal("balloon/dudv.png"));
        dudvTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        TextureAttribute dudvTextureAttribute = new TextureAttribute(TextureAttribute.Diffuse, dudvTexture);

        surfaceModelInstance.materials.get(0).set(dudvTextureAttribute);
        // The renderer is checked only here, so one set after create() adds no reflection texture.
        if (fboRenderer != null) {
            TextureAttribute textureAttributeRefl = new TextureAttribute(TextureAttribute.Reflection, fboRenderer.getColorTextureDesc());
            surfaceModelInstance.materials.get(0).set(textureAttributeRefl);
        }

        created = true;
    }

    /**
     * Wraps the cubemap in a descriptor and replaces any earlier environment map on the surface
     * material.
     */
    public void setEnvironmentMap(Cubemap environmentCubemap) {
        TextureDescriptor<Cubemap> reflectionTextureDescription = new TextureDescriptor<Cubemap>(environmentCubemap);
        CubemapAttribute cubemapAttribute = new CubemapAttribute(CubemapAttribute.EnvironmentMap, reflectionTextureDescription);
        surfaceModelInstance.materials.get(0).set(cubemapAttribute);
    }

    public boolean isCreated() { return created; }

    /**
     * Draws with the shared environment given at construction, unlike the overload below, which
     * draws without one.
     */
    public void render() {
        if (!created)
            return;
        modelBatch.render(surfaceModelInstance, environment);
    }

    public void render (ModelBatch modelBatch) {
        if (!created)
            return;
        modelBatch.render(surfaceModelInstance);
    }

    /**
     * Skipped before create(), when the texture has not been made yet.
     */
    public void dispose() {
        if (!created)
            return;
        // Unloads the model queued in loadAssets() and frees the texture made in create().
        assetManager.unload(getModelFileName());
        dudvTexture.dispose();
    }

    public void setFboRenderer(FboRenderer fboRenderer) {
        this.fboRenderer = fboRenderer;
    }
}
