/*
 * Builds a new ModelBatch on each call, reading the halo vertex and fragment shader files and
 * setting GL_FRONT as the default cull face. Materials carrying an atmosphere or per-pixel
 * lighting attribute still get those configs from CustomDefaultShaderProvider.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class HaloModelBatchFactory {

    public static ModelBatch createBatch() {
        CustomDefaultShader.Config config = new CustomDefaultShader.Config(Gdx.files.internal("shaders/halo.vertex.glsl").readString(), Gdx.files.internal("shaders/halo.fragment.glsl").readString());
        config.defaultCullFace = GL20.GL_FRONT;
        ModelBatch haloModelBatch = new ModelBatch(new CustomDefaultShaderProvider(config));
        return haloModelBatch;
    }
}
