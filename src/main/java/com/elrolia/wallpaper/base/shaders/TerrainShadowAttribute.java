/*
 * Parameterless marker attribute registered as "terrainShadow". It keeps the inherited hashCode,
 * and compareTo returns 0 for any two instances, since both share the one registered type.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class TerrainShadowAttribute extends Attribute {
    public final static String Alias = "terrainShadow";
    public final static long Type = register(Alias);

    public TerrainShadowAttribute (final long _type) {
        super(_type);
    }

    @Override
    public Attribute copy () {
        return new TerrainShadowAttribute(Type);
    }

    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        return 0;
    }
}
