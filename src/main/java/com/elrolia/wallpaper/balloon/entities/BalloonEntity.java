/*
 * Builds and dresses the balloon model. loadAssets queues the balloon and cabin models plus the
 * normal and detail textures, and loadTexture queues the diffuse image chosen in the
 * configuration. create merges the cabin into the balloon and sets up normal mapping, and
 * createTexture applies the configured look. The "balloonImage" setting is mapped through
 * Configuration.balloonImageMap to a semicolon-separated string whose first part names an image or
 * a mirror, gold or silver finish, and whose later parts are optional numbers. Loading must finish
 * before create and createTexture, since both fetch assets with assetManager.get.
 */
package com.elrolia.wallpaper.balloon.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.balloon.Configuration;
import com.elrolia.wallpaper.balloon.scenes.BalloonScene;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.entities.ModelEntity;
import com.elrolia.wallpaper.base.shaders.CustomTextureAttribute;
import com.elrolia.wallpaper.base.shaders.PerPixelLightingShaderAttribute;
import com.elrolia.wallpaper.base.shaders.TextureTransformAttribute;

public class BalloonEntity extends ModelEntity {
    /**
     * Z position of the balloon; create() places the model with it, and setPositionOffset can move
     * it later.
     */
    private float positionOffset = 5f;
    /**
     * Scratch vector reused by setPositionOffset, so no vector is allocated per call.
     */
    private Vector3 tmpVec3 = new Vector3();

    public BalloonEntity (final AssetManager assetManager, final ModelBatch modelBatch, final Environment environment) {
        super(assetManager, modelBatch, environment, "balloon/models/balloon.g3db", null, false);
    }

    public void loadAssets() {
        super.loadAssets();
        assetManager.load("balloon/models/cabin.g3db", Model.class);

        // Both textures get repeat wrapping and linear filtering, which the scaleU of 16 or more
        // set later needs to tile them across the surface.
        TextureLoader.TextureParameter outTextureParameter = new TextureLoader.TextureParameter();
        outTextureParameter.wrapU = outTextureParameter.wrapV = Texture.TextureWrap.Repeat;
        outTextureParameter.minFilter = outTextureParameter.magFilter = Texture.TextureFilter.Linear;
        assetManager.load("balloon/balloon-textures/balloon-normal.jpg", Texture.class, outTextureParameter);
        assetManager.load("balloon/balloon-textures/balloon-detail.png", Texture.class, outTextureParameter);
    }

    /**
     * Queues only the diffuse file that createTexture will later fetch: mirror and silver finishes
     * need no file, gold uses the grunge texture, and a name with no matching file falls back to
     * t1.jpg.
     */
    public void loadTexture(BaseConfiguration config) {
        String [] imageWithArgs = getTextureWithArguments(config.getString("balloonImage"));
        String texturePath = "balloon/balloon-textures/diffuse/" + imageWithArgs[0];
        if (!imageWithArgs[0].equals("mirror") && !imageWithArgs[0].startsWith("silver")) {
            if (imageWithArgs[0].startsWith("gold")) {
                texturePath = "balloon/balloon-textures/grunge.jpg";
            }
            if (!assetManager.getFileHandleResolver().resolve(texturePath).exists()) {
                texturePath = "balloon/balloon-textures/diffuse/t1.jpg";
            }
            assetManager.load(texturePath, Texture.class);
        }
    }

    /**
     * Keys not found in the map fall back to "t1.jpg". A mapped value such as "t3.jpg;8;2;2;45"
     * splits into image, detail scale, tiling U, tiling V and rotation.
     */
    private String [] getTextureWithArguments(String textureWithArgumentString) {
        String textureArgumentString = "t1.jpg";
        if (Configuration.balloonImageMap.containsKey(textureWithArgumentString))
            textureArgumentString = Configuration.balloonImageMap.get(textureWithArgumentString);
        return textureArgumentString.split(";");
    }

    /**
     * Adds the cabin's first node to the balloon instance, so both move and render as one model
     * under the balloon's transform.
     */
    public void create () {
        super.create();

        Model cabinModel = assetManager.get("balloon/models/cabin.g3db", Model.class);
        ModelInstance cabinModelInstance = new ModelInstance(cabinModel);
        // The cabin gets a flat diffuse color and no face culling, so both sides of its faces are
        // drawn.
        cleanupMaterialFromBlenderNoBlending(cabinModelInstance.materials.get(0));
        cabinModelInstance.materials.get(0).set(ColorAttribute.createDiffuse(0.25f, 0.1f, 0.2f, 1f));
        cabinModelInstance.materials.get(0).set(IntAttribute.createCullFace(GL20.GL_NONE));

        modelInstance.nodes.add(cabinModelInstance.nodes.get(0));

        // Places the balloon 2 units up at the current offset, then doubles its size; because
        // scaling comes after the translation, the offset itself is not scaled.
        modelInstance.transform.setToTranslation(0, 2, positionOffset);
        modelInstance.transform.scale(2,2,2);

        Material material = modelInstance.materials.get(0);
        Texture balloonNormalTexture = assetManager.get("balloon/balloon-textures/balloon-normal.jpg", Texture.class);
        TextureAttribute normalTextureAttribute = TextureAttribute.createNormal(balloonNormalTexture);
        // Repeats the normal map 16 times along U; createTexture later overwrites this with the
        // configured detail scale.
        normalTextureAttribute.scaleU = 16;

        material.set(normalTextureAttribute);

        PerPixelLightingShaderAttribute perPixelLightingShaderAttribute = new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type);
        material.set(perPixelLightingShaderAttribute);
    }

    /**
     * Can be called before create(): the value is stored and used when create() positions the
     * model. Afterwards only the z component of the current translation is replaced.
     */
    public void setPositionOffset(float positionOffset) {
        this.positionOffset = positionOffset;

        if (modelInstance != null) {
            modelInstance.transform.getTranslation(tmpVec3);
            tmpVec3.z = this.positionOffset;
            modelInstance.transform.setTranslation(tmpVec3);
        }
    }

    /**
     * Needs create() to have run and, for image finishes, the texture queued by loadTexture to be
     * loaded. Optional numbers default when absent or empty: detail scale 16, tiling 1 by 1,
     * rotation 0. A part that is not a number makes Float.parseFloat throw.
     */
    public void createTexture(BaseConfiguration config, BalloonScene.BackgroundProvider backgroundProvider) {
        String [] imageWithArgs = getTextureWithArguments(config.getString("balloonImage"));

        String texturePath = "balloon/balloon-textures/diffuse/" + imageWithArgs[0];
        // A missing image falls back to t1.jpg, matching the path loadTexture queued.
        if (!assetManager.getFileHandleResolver().resolve(texturePath).exists()) {
            texturePath = "balloon/balloon-textures/diffuse/t1.jpg";
        }

        float detailScaleU = 16;
        if (imageWithArgs.length > 1 && imageWithArgs[1].length() > 0) detailScaleU = Float.parseFloat(imageWithArgs[1]);

        float tilingU = 1;
        if (imageWithArgs.length > 2 && imageWithArgs[2].length() > 0) tilingU = Float.parseFloat(imageWithArgs[2]);

        float tilingV = 1;
        if (imageWithArgs.length > 3 && imageWithArgs[3].length() > 0) tilingV = Float.parseFloat(imageWithArgs[3]);

        float rotate = 0;
        if (imageWithArgs.length > 4 && imageWithArgs[4].length() > 0) rotate = Float.parseFloat(imageWithArgs[4]);

        Material material = modelInstance.materials.get(0);

        // Mirror reflects the full-quality background cubemap in white and returns early, so no
        // diffuse, detail or tiling is applied.
        if (imageWithArgs[0].equals("mirror")) {
            material.set(ColorAttribute.createReflection(Color.valueOf("#FFFFFF")));
            TextureDescriptor<Cubemap> textureDescription = new TextureDescriptor<Cubemap>(backgroundProvider.getSingletonCubemap());
            CubemapAttribute reflectionCubemapAttribute = new CubemapAttribute(CubemapAttribute.EnvironmentMap, textureDescription);
            material.set(reflectionCubemapAttribute);
            return;
        }

        if (imageWithArgs[0].startsWith("gold")) {
            // A color after '#' in the name overrides the default gold tone, e.g. "gold#ffcc00"
            // reflects in that color; the grunge texture then serves as the diffuse image.
            String goldColor = "d4af37";
            String [] goldWithCode = imageWithArgs[0].split("#");
            if (goldWithCode.length > 1) {
                goldColor = goldWithCode[1];
            }
            material.set(ColorAttribute.createReflection(Color.valueOf("#" + goldColor)));
            TextureDescriptor<Cubemap> textureDescription = new TextureDescriptor<Cubemap>(backgroundProvider.getSingletonCubemapLQ());
            CubemapAttribute reflectionCubemapAttribute = new CubemapAttribute(CubemapAttribute.EnvironmentMap, textureDescription);
            material.set(reflectionCubemapAttribute);

            texturePath = "balloon/balloon-textures/grunge.jpg";

        } else if (imageWithArgs[0].startsWith("silver")) {
            // Silver reflects the lower-quality cubemap and, like mirror, returns before any
            // diffuse texture is used, so it needs nothing from loadTexture.
            material.set(ColorAttribute.createReflection(Color.valueOf("#C0C0C0")));
            TextureDescriptor<Cubemap> textureDescription = new TextureDescriptor<Cubemap>(backgroundProvider.getSingletonCubemapLQ());
            CubemapAttribute reflectionCubemapAttribute = new CubemapAttribute(CubemapAttribute.EnvironmentMap, textureDescription);
            material.set(reflectionCubemapAttribute);
            return;
        }

        // Added only when absent, so repeated calls keep the first detail scale until cleanTexture
        // removes the attribute; the normal map's scale below is updated on every call.
        if (!material.has(CustomTextureAttribute.Detail)) {
            Texture detailTexture = assetManager.get("balloon/balloon-textures/balloon-detail.png", Texture.class);
            CustomTextureAttribute detailTextureAttribute = CustomTextureAttribute.createDetail(detailTexture);
            detailTextureAttribute.scaleU = detailScaleU;
            detailTextureAttribute.offsetU = 0.5f;
            material.set(detailTextureAttribute);
        }

        // Relies on the normal attribute set in create(), and keeps the normal and detail repeats
        // equal.
        TextureAttribute normalTextureAttribute = (TextureAttribute) material.get(TextureAttribute.Normal);
        normalTextureAttribute.scaleU = detailScaleU;

        Texture diffuseTexture = assetManager.get(texturePath, Texture.class);
        // Textures wider than 128 pixels get linear filtering; smaller ones keep the filter they
        // were loaded with.
        if (diffuseTexture.getWidth() > 128) {
            diffuseTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // A transform is added only for tiling above 1 or a positive rotation, and each axis
        // repeats only when its tiling exceeds 1, e.g. tiling 2 by 1 repeats along U and clamps
        // along V. Otherwise any transform left by an earlier call is removed.
        if (tilingU > 1 || tilingV > 1 || rotate > 0) {
            diffuseTexture.setWrap(tilingU > 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, tilingV > 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
            TextureTransformAttribute textureTransformAttribute = new TextureTransformAttribute(TextureTransformAttribute.Type);
            textureTransformAttribute.transform.scale(tilingU, tilingV);
            textureTransformAttribute.transform.rotate(rotate);
            material.set(textureTransformAttribute);
        } else {
            material.remove(TextureTransformAttribute.Type);
        }

        material.set(TextureAttribute.createDiffuse(diffuseTexture));
    }

    /**
     * Removes the finish attributes, including the detail texture, so that the next createTexture
     * recreates it with its own scale; the normal map and any texture transform stay.
     */
    public void cleanTexture() {
        Material material = modelInstance.materials.get(0);
        material.remove(ColorAttribute.Reflection);
        material.remove(CubemapAttribute.EnvironmentMap);
        material.remove(TextureAttribute.Diffuse);
        material.remove(CustomTextureAttribute.Detail);
    }

    /**
     * Draws nothing until the entity is marked created.
     */
    public void render (ModelBatch modelBatch) {
        if (!created)
            return;
        modelBatch.render(modelInstance, environment);
    }
}
