/*
 * Parameterless marker attribute registered as "wind", a type separate from "globalWind". It holds
 * no values, and any two instances hash and compare equal to each other.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class WindAttribute extends Attribute {
    public final static String Alias = "wind";
    public final static long Type = register(Alias);

    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    public WindAttribute (final long _type) {
        super(_type);
    }

    @Override
    public WindAttribute copy () {
        return new WindAttribute(Type);
    }

    @Override
    public int hashCode () {
        return 1235 * super.hashCode();
    }

    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        return 0;
    }
}
