/*
 * Strips the colour and shininess attributes that Blender exports from a libGDX material, in two
 * ways. One sets standard source-alpha blending and the other removes blending.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

public class MaterialUtils {

    public static void cleanupMaterialFromBlender(Material material) {
        // Replaces any existing blending attribute, so the material is drawn as alpha-blended even
        // if it was opaque.
        material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Ambient);
        material.remove(ColorAttribute.Specular);
        material.remove(FloatAttribute.Shininess);
        material.remove(ColorAttribute.Emissive);
    }

    public static void cleanupMaterialFromBlenderNoBlending(Material material) {
        // Removing a type that is absent is harmless, so both methods work on materials without
        // these attributes.
        material.remove(BlendingAttribute.Type);
        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Ambient);
        material.remove(ColorAttribute.Specular);
        material.remove(FloatAttribute.Shininess);
        material.remove(ColorAttribute.Emissive);
    }
}
