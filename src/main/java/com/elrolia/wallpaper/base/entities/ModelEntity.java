/*
 * Loads one model file and an optional diffuse texture through the asset manager, then builds an
 * instance whose first material is stripped of its exported color and shininess settings.
 * loadAssets must queue the files, and loading must finish, before create. The blending flag picks
 * the pass: opaque entities draw in render and blended ones in renderTransparent, while
 * render(batch) draws either kind. The batch variants draw without the environment.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

public class ModelEntity extends AbstractModelBaseEntity {
    public ModelInstance modelInstance;
    protected boolean created = false;
    protected final String modelFileName;
    protected final String diffuseTextureFileName;
    /**
     * This flag is unboxed in create and the render methods, so it must not be null.
     */
    protected final Boolean blending;

    public ModelEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment, String modelFileName, String diffuseTextureFileName, Boolean blending) {
        super(assetManager, modelBatch, environment);
        this.modelFileName = modelFileName;
        this.diffuseTextureFileName = diffuseTextureFileName;
        this.blending = blending;
    }

    @Override
    public void loadAssets() {
        assetManager.load(modelFileName, Model.class);

        if (diffuseTextureFileName != null)
            assetManager.load(diffuseTextureFileName, Texture.class);
    }

    @Override
    public void create() {
        // get needs the file already loaded, for example by the asset manager's update or
        // finishLoading after loadAssets.
        Model model = assetManager.get(modelFileName, Model.class);
        modelInstance = new ModelInstance(model);
        // Only the first material is adjusted; any other materials in the model keep their
        // attributes.
        Material blendedModelMaterial = modelInstance.materials.get(0);

        if (blending) {
            cleanupMaterialFromBlender(blendedModelMaterial);
        } else {
            cleanupMaterialFromBlenderNoBlending(blendedModelMaterial);
        }

        if (diffuseTextureFileName != null) {
            Texture baseTexture = assetManager.get(diffuseTextureFileName, Texture.class);
            blendedModelMaterial.set(TextureAttribute.createDiffuse(baseTexture));
        }

        created = true;
    }

    protected void cleanupMaterialFromBlender(Material material) {
        // Standard alpha blending: result = source * alpha + destination * (1 - alpha), e.g. alpha
        // 0.25 keeps three quarters of what lies behind.
        material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));

        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Ambient);
        material.remove(ColorAttribute.Specular);
        material.remove(FloatAttribute.Shininess);
        material.remove(ColorAttribute.Emissive);
    }

    protected void cleanupMaterialFromBlenderNoBlending(Material material) {
        // Dropping any blending attribute the model carried makes this material opaque.
        material.remove(BlendingAttribute.Type);
        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Ambient);
        material.remove(ColorAttribute.Specular);
        material.remove(FloatAttribute.Shininess);
        material.remove(ColorAttribute.Emissive);
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public void render() {
        if (!created) return;

        if (!blending)
            modelBatch.render(modelInstance, environment);
    }

    @Override
    public void renderTransparent() {
        if (!created) return;

        if (blending)
            modelBatch.render(modelInstance, environment);
    }

    @Override
    public void renderTransparent(ModelBatch batch) {
        if (!created) return;

        if (blending)
            batch.render(modelInstance);
    }

    @Override
    public void render(ModelBatch batch) {
        if (!created) return;

        // This draws regardless of blending, unlike render().
        batch.render(modelInstance);
    }

    /**
     * Releases nothing; the model and texture remain with the asset manager that loaded them.
     */
    public void dispose() {
    }
}
