/*
 * A libGDX material attribute carrying atmosphere scattering parameters, with Mars and Earth
 * presets, copy, hash and compare support for attribute sorting, and three uniform/setter pairs.
 * The setters pack the fields into shader uniforms. Each setter reads the atmosphere attribute
 * from the renderable's combined attributes, so the values sent come from that attribute rather
 * than from the instance that owns the setter.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.NumberUtils;

public class AtmosphereAttribute extends Attribute {

    public Vector3 k_ray = new Vector3(71, 56, 52);
    public Vector3 k_mie = new Vector3(21, 21, 21);
    public float ph_ray = 0.025f;
    public float ph_mie = 0.02f;
    public float RADIUS =  0.5f;
    public float R_INNER =  3;
    public float k_mie_ex = 7.1f;

    public static final String Alias = "atmosphere";
    /**
     * register maps the alias to a type bit that is shared by every instance.
     */
    public static final long Type = register(Alias);

    public AtmosphereAttribute(long type) {
        super(type);
    }

    public static AtmosphereAttribute createMars(){
        AtmosphereAttribute attribute = new AtmosphereAttribute(Type);
        // These are the same values as the field initialisers, so createMars matches a plain new
        // AtmosphereAttribute(Type).
        attribute.k_ray = new Vector3(71, 56, 52);
        attribute.ph_ray = 0.025f;
        attribute.k_mie = new Vector3(21, 21, 21);
        attribute.ph_mie = 0.02f;
        attribute.RADIUS =  0.5f;
        attribute.R_INNER =  3;
        attribute.k_mie_ex = 7.1f;
        return attribute;
    }

    public static AtmosphereAttribute createEarth(){
        AtmosphereAttribute attribute = new AtmosphereAttribute(Type);
        // Earth differs from Mars only in k_ray, ph_ray and k_mie_ex.
        attribute.k_ray = new Vector3(3.8f, 13.5f, 33.1f);
        attribute.ph_ray = 0.03f;
        attribute.k_mie = new Vector3(21, 21, 21);
        attribute.ph_mie = 0.02f;
        attribute.RADIUS =  0.5f;
        attribute.R_INNER =  3;
        attribute.k_mie_ex = 1.1f;
        return attribute;
    }

    public static boolean is (long mask) {
        // True when every bit of mask is set in Type. A mask of 0 therefore also returns true.
        return (Type & mask) == mask;
    }

    @Override
    public AtmosphereAttribute copy () {
        AtmosphereAttribute copy = new AtmosphereAttribute(Type);
        // Values are copied into the copy's own vectors, so editing the copy does not change this
        // attribute's vectors.
        copy.k_ray.set(k_ray);
        copy.k_mie.set(k_mie);
        copy.ph_ray = ph_ray;
        copy.ph_mie = ph_mie;
        copy.RADIUS = RADIUS;
        copy.R_INNER = R_INNER;
        copy.k_mie_ex = k_mie_ex;
        return copy;
    }

    @Override
    public int hashCode () {
        int result = super.hashCode();
        // The type-based super hash is folded with both vectors and the raw bits of each float,
        // using the multiplier 1237.
        result = 1237 * result + k_mie.hashCode();
        result = 1237 * result + k_ray.hashCode();
        result = 1237 * result + NumberUtils.floatToRawIntBits(ph_ray);
        result = 1237 * result + NumberUtils.floatToRawIntBits(ph_mie);
        result = 1237 * result + NumberUtils.floatToRawIntBits(RADIUS);
        result = 1237 * result + NumberUtils.floatToRawIntBits(R_INNER);
        result = 1237 * result + NumberUtils.floatToRawIntBits(k_mie_ex);
        return result;
    }

    @Override
    public int compareTo (Attribute attribute) {
        // Different types are ordered by their difference cast to int. The same type is ordered by
        // hash difference, so identical parameters compare as 0.
        if (type != attribute.type) return (int)(type - attribute.type);

        return attribute.hashCode() - hashCode();
    }

    /**
     * k_ray supplies xyz and ph_ray supplies w, so the uniform takes four components. kMie is
     * packed the same way.
     */
    public final CustomBaseShader.Uniform kRayUniform = new CustomBaseShader.Uniform("u_k_ray");
    public final CustomBaseShader.Setter kRaySetter = new CustomBaseShader.Setter() {
        @Override
        public boolean isGlobal (CustomBaseShader shader, int inputID) {
            // Returning false makes the value be set per renderable rather than once per shader
            // bind.
            return false;
        }

        @Override
        public void set (CustomBaseShader shader, int inputID, Renderable renderable, CustomAttributes combinedAttributes) {
            // The cast expects the combined attributes to contain an atmosphere attribute of this
            // Type.
            AtmosphereAttribute atmo = (AtmosphereAttribute) combinedAttributes.get(Type);
            shader.set(inputID, atmo.k_ray.x, atmo.k_ray.y, atmo.k_ray.z, atmo.ph_ray);
        }
    };

    public final CustomBaseShader.Uniform kMieUniform = new CustomBaseShader.Uniform("u_k_mie");
    public final CustomBaseShader.Setter kMieSetter = new CustomBaseShader.Setter() {
        @Override
        public boolean isGlobal (CustomBaseShader shader, int inputID) {
            return false;
        }

        @Override
        public void set (CustomBaseShader shader, int inputID, Renderable renderable, CustomAttributes combinedAttributes) {
            AtmosphereAttribute atmo = (AtmosphereAttribute) combinedAttributes.get(Type);
            shader.set(inputID, atmo.k_mie.x, atmo.k_mie.y, atmo.k_mie.z, atmo.ph_mie);
        }
    };

    public final CustomBaseShader.Uniform otherParamsUniform = new CustomBaseShader.Uniform("u_other_params");
    public final CustomBaseShader.Setter otherParamsSetter = new CustomBaseShader.Setter() {
        @Override
        public boolean isGlobal (CustomBaseShader shader, int inputID) {
            return false;
        }

        @Override
        public void set (CustomBaseShader shader, int inputID, Renderable renderable, CustomAttributes combinedAttributes) {
            AtmosphereAttribute atmo = (AtmosphereAttribute) combinedAttributes.get(Type);
            // Sends three floats in the order R_INNER, RADIUS, k_mie_ex.
            shader.set(inputID, atmo.R_INNER, atmo.RADIUS, atmo.k_mie_ex);
        }
    };
}
