/*
 * Flags a material for per-pixel lighting: when CustomDefaultShaderProvider sees this type, it
 * builds the shader from its per-pixel config. That happens only if no AtmosphereAttribute is
 * present, because that check comes first. The attribute holds no values.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class PerPixelLightingShaderAttribute extends Attribute {
    public final static String Alias = "ppxlightingshader";
    public final static long Type = register(Alias);

    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    public PerPixelLightingShaderAttribute (final long _type) {
        super(_type);
    }

    @Override
    public PerPixelLightingShaderAttribute copy () {
        return new PerPixelLightingShaderAttribute(Type);
    }

    @Override
    public int hashCode () {
        return 1242 * super.hashCode();
    }

    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        return 0;
    }
}
