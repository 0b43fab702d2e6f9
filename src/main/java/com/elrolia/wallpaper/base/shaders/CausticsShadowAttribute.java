package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * A material attribute holding one caustics shadow strength, which defaults to 2 when constructed
 * with the type alone.
 */
public class CausticsShadowAttribute extends Attribute {
    public static final String Alias = "causticsShadow";
    public static final long Type = register(Alias);

    public CausticsShadowAttribute(long type) {
        this(type, 2);
    }

    public CausticsShadowAttribute(long type, float fixedStrength) {
        super(type);
        this.fixedStrength = fixedStrength;
    }

    public float fixedStrength = 2f;

    @Override
    public Attribute copy() {
        // The copy is built with the static Type rather than this instance's type.
        return new CausticsShadowAttribute(Type, fixedStrength);
    }

    @Override
    public int compareTo(Attribute o) {
        // Two attributes of the same type compare as 0 even when their fixedStrength values
        // differ.
        if (type != o.type) return (int)(type - o.type);

        return 0;
    }
}
