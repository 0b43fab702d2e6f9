/*
 * Extends libGDX's default shader so extra uniforms can be registered with a setter that receives
 * a CustomAttributes. register wraps that setter in a BaseShader.Setter; on each call the wrapper
 * copies the combined attributes into one CustomAttributes owned by the shader and passes this
 * shader rather than the base type. Because that single object is cleared and refilled for every
 * call, a setter must read what it needs during the call and not keep the reference.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

/**
 * libGDX's default shader with extra uniforms whose setters receive the combined attributes as
 * CustomAttributes. Extra uniforms must be registered before the shader is initialized.
 */
public class CustomBaseShader extends DefaultShader {

    public static class Uniform extends BaseShader.Uniform {
        public Uniform(String alias) {
            super(alias);
        }
    }

    public interface Setter {
        boolean isGlobal(CustomBaseShader shader, int inputID);

        void set(CustomBaseShader shader, int inputID, Renderable renderable, CustomAttributes combinedAttributes);
    }

    /**
     * Reused for every setter call of this shader instead of allocating per renderable.
     */
    private final CustomAttributes customAttributes = new CustomAttributes();

    public CustomBaseShader(Renderable renderable, DefaultShader.Config config) {
        super(renderable, config);
    }

    /**
     * Returns the uniform's input id from BaseShader.register, which the setter receives as
     * inputID.
     */
    public int register(Uniform uniform, final Setter setter) {
        return register(uniform, new BaseShader.Setter() {
            @Override
            public boolean isGlobal(BaseShader shader, int inputID) {
                return setter.isGlobal(CustomBaseShader.this, inputID);
            }

            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                // Cleared first so attributes of the previous renderable do not carry over when
                // the next one has fewer.
                customAttributes.clear();
                // A null combined set reaches the setter as an empty CustomAttributes.
                if (combinedAttributes != null) customAttributes.set(combinedAttributes);
                setter.set(CustomBaseShader.this, inputID, renderable, customAttributes);
            }
        });
    }
}
