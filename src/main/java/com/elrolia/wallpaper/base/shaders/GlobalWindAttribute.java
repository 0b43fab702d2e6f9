/*
 * Parameterless marker attribute registered under the alias "globalWind". A material carries it
 * only as a flag, and two instances hash and compare equal whenever their types match.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class GlobalWindAttribute extends Attribute {
    public final static String Alias = "globalWind";
    public final static long Type = register(Alias);

    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    public GlobalWindAttribute (final long _type) {
        super(_type);
    }

    @Override
    public GlobalWindAttribute copy () {
        // The copy always takes the registered Type rather than this instance's type field.
        return new GlobalWindAttribute(Type);
    }

    @Override
    public int hashCode () {
        return 1236 * super.hashCode();
    }

    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        return 0;
    }
}
