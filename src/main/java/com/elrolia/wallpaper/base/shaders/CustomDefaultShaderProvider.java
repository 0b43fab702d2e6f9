package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;

/**
 * The DefaultShaderProvider is responsible for providing a {@link Shader} to render a {@link Renderable}, any particular
 * rendering effect (e.g. shadow mapping) can be implemented using another {link ShaderProvider}.
 */
public class CustomDefaultShaderProvider extends BaseShaderProvider {
    public final CustomDefaultShader.Config config;
    public final CustomDefaultShader.Config configAtmosphere;
    public final CustomDefaultShader.Config configPerPixelShader;

    /**
     * Creates a new DefaultShaderProvider using the provided configuration and the default vertex and fragment shader.
     */
    public CustomDefaultShaderProvider(CustomDefaultShader.Config config) {
        // A null config falls back to a default Config, which is what the no-argument constructor
        // relies on by passing null.
        this.config = (config == null) ? new CustomDefaultShader.Config() : config;
        // The atmosphere and per-pixel variants always load these internal shader files, whatever
        // config is given, so Gdx.files must be ready and the files present when any provider is
        // built.
        this.configAtmosphere = new CustomDefaultShader.Config(Gdx.files.internal("shaders/atmosphere.vertex.glsl").readString(), Gdx.files.internal("shaders/atmosphere.fragment.glsl").readString());
        // Both built-in variants allow one directional light and no bones, point lights or spot
        // lights.
        this.configAtmosphere.numBones = 0;
        this.configAtmosphere.numDirectionalLights = 1;
        this.configAtmosphere.numPointLights = 0;
        this.configAtmosphere.numSpotLights = 0;

        this.configPerPixelShader = new CustomDefaultShader.Config(Gdx.files.internal("shaders/perpixellighting.vertex.glsl").readString(), Gdx.files.internal("shaders/perpixellighting.fragment.glsl").readString());
        this.configPerPixelShader.numBones = 0;
        this.configPerPixelShader.numDirectionalLights = 1;
        this.configPerPixelShader.numPointLights = 0;
        this.configPerPixelShader.numSpotLights = 0;
    }

    /**
     * Creates a new DefaultShaderProvider using the provided vertex and fragment shader.
     */
    public CustomDefaultShaderProvider(String vertexShader, String fragmentShader) {
        this(new CustomDefaultShader.Config(vertexShader, fragmentShader));
    }

    /**
     * Creates a new DefaultShaderProvider using the vertex and fragment shader read from the provided files.
     */
    public CustomDefaultShaderProvider(final FileHandle vertexShader, final FileHandle fragmentShader) {
        // Both files are read immediately, in the constructor, not when a shader is first created.
        this(vertexShader.readString(), fragmentShader.readString());
    }

    /**
     * Creates a new DefaultShaderProvider using default vertex and fragment shaders.
     */
    public CustomDefaultShaderProvider() {
        this(null);
    }

    @Override
    protected Shader createShader(final Renderable renderable) {
        // Atmosphere wins over per-pixel lighting when a material carries both attributes.
        if (renderable.material.has(AtmosphereAttribute.Type)) {
            AtmosphereAttribute attribute = (AtmosphereAttribute) renderable.material.get(AtmosphereAttribute.Type);
            CustomDefaultShader shader = new CustomDefaultShader(renderable, configAtmosphere);
            // The extra uniforms and setters come from the attribute on this renderable's
            // material.
            shader.register(attribute.otherParamsUniform, attribute.otherParamsSetter);
            shader.register(attribute.kRayUniform, attribute.kRaySetter);
            shader.register(attribute.kMieUniform, attribute.kMieSetter);
            return shader;
        } else if (renderable.material.has(PerPixelLightingShaderAttribute.Type)) {
            return new CustomDefaultShader(renderable, configPerPixelShader);
        }
        // Every other material uses the config passed to the constructor.
        return new CustomDefaultShader(renderable, config);
    }
}
