/*
 * Stores four water parameters on a material, packed into a Color used only as four floats. r and
 * g are the X and Y speeds, and b and a are the X and Y densities. The single-argument constructor
 * gives 0.05, 0.002, 0.02 and 2. Hashing and ordering depend only on the type.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attribute;

public class WaterAttribute extends Attribute {
    public final static String Alias = "water";
    public final static long Type = register(Alias);

    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    public Color waterParameters = new Color();

    public WaterAttribute (final long _type) {
        this(_type, 0.05f, 0.002f, 0.02f, 2f);
    }

    /**
     * The fields are assigned directly, so values outside 0..1, such as the default density 2, are
     * kept as given.
     */
    public WaterAttribute(final long _type, final float speedX, final float speedY, final float densityX, final float densityY) {
        super(_type);
        this.waterParameters.r = speedX;
        this.waterParameters.g = speedY;
        this.waterParameters.b = densityX;
        this.waterParameters.a = densityY;
    }

    public WaterAttribute(final long _type, final Color color) {
        super(_type);
        this.waterParameters.set(color);
    }

    @Override
    public WaterAttribute copy () {
        // The Color constructor copies these values into the new attribute's own Color with set,
        // so later edits to one attribute do not reach the other.
        return new WaterAttribute(Type, waterParameters);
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
