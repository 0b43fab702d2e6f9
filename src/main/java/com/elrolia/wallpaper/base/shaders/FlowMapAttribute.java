/*
 * Attaches flow-map parameters to a material under one registered attribute type. Speed is stored
 * in flowParameters.x and the distortion factor in y, defaulting to 0.25 and 0.4. Copies, hashes
 * and comparisons look only at the type, not at these values.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Vector2;

public class FlowMapAttribute extends Attribute {
    public final static String Alias = "flowMap";
    public final static long Type = register(Alias);

    /**
     * True when every bit of mask is also set in Type, so both Type itself and a mask of 0 pass.
     */
    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    public final Vector2 flowParameters = new Vector2();

    public FlowMapAttribute (final long _type) {
        this(_type, 0.25f, 0.4f);
    }

    public FlowMapAttribute (final long _type, final float speed, final float distortionFactor) {
        super(_type);
        this.flowParameters.x = speed;
        this.flowParameters.y = distortionFactor;
    }

    @Override
    public FlowMapAttribute copy () {
        return new FlowMapAttribute(Type, flowParameters.x, flowParameters.y);
    }

    @Override
    public int hashCode () {
        return 1240 * super.hashCode();
    }

    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        return 0;
    }
}
