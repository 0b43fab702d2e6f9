/*
 * Carries a 3x3 matrix on a material under the "texturetransform" type. copy allocates a fresh
 * Matrix3 and copies the values into it, so the copy and the original can be changed
 * independently.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Matrix3;

public class TextureTransformAttribute extends Attribute {
    public final static String Alias = "texturetransform";
    public final static long Type = register(Alias);

    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    /**
     * A new Matrix3 is the identity, so until it is set the transform leaves whatever it
     * multiplies unchanged.
     */
    public Matrix3 transform = new Matrix3();

    public TextureTransformAttribute (final long _type) {
        super(_type);
    }

    @Override
    public TextureTransformAttribute copy () {
        TextureTransformAttribute copy = new TextureTransformAttribute(Type);
        copy.transform.set(transform);
        return copy;
    }

    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        return 0;
    }
}
