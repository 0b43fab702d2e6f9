/*
 * Registers one more texture attribute type when the class loads and widens TextureAttribute's
 * accepted types to include it.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * Adds a detail texture type to the texture attributes.
 */
public class CustomTextureAttribute extends TextureAttribute {
    public final static String DetailAlias = "detailTexture";
    public final static long Detail = register(DetailAlias);

    static {
        // Without this, TextureAttribute's constructor rejects the Detail type as invalid.
        Mask |= Detail;
    }

    public CustomTextureAttribute(long type, Texture texture) {
        super(type, texture);
    }

    public static CustomTextureAttribute createDetail(Texture texture) {
        return new CustomTextureAttribute(Detail, texture);
    }
}
