package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

/**
 * The default shader under CustomBaseShader. A Config without sources uses libGDX's default GLSL.
 * The static defaultCullFace is DefaultShader's, used by every shader whose config leaves its own
 * cull face at -1.
 */
public class CustomDefaultShader extends CustomBaseShader {

    public static class Config extends DefaultShader.Config {
        public Config() {
            super();
        }

        public Config(String vertexShader, String fragmentShader) {
            super(vertexShader, fragmentShader);
        }
    }

    public CustomDefaultShader(Renderable renderable, Config config) {
        super(renderable, config);
    }
}
