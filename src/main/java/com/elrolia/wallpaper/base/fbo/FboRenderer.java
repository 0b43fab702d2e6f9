/*
 * Renders a list of entities into an offscreen square frame buffer. Its colour texture is then
 * exposed through a descriptor that uses linear filtering and clamps at the edges. create must run
 * before render draws anything, and getColorTextureDesc reads the buffer made there. Each render
 * pass clears to grey and draws every added entity with the caller's batch and camera.
 */
package com.elrolia.wallpaper.base.fbo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.entities.BaseEntity;

public class FboRenderer implements Disposable {

    /**
     * Stays null until create runs, and is null again after dispose.
     */
    private FrameBuffer fbo = null;
    private Array<BaseEntity> entityArray = new Array<BaseEntity>();
    private boolean created = false;

    protected TextureDescriptor colorTextureDesc;

    public FboRenderer() {
    }

    public void create(int size) {
        // The buffer is RGB888 with a depth attachment, so the depth clear in render has a buffer
        // to act on.
        fbo = new FrameBuffer(Pixmap.Format.RGB888, size, size, true);
        colorTextureDesc = new TextureDescriptor();
        colorTextureDesc.minFilter = colorTextureDesc.magFilter = Texture.TextureFilter.Linear;
        colorTextureDesc.uWrap = colorTextureDesc.vWrap = Texture.TextureWrap.ClampToEdge;
        created = true;
    }

    public void addRenderable(BaseEntity entity) {
        entityArray.add(entity);
    }

    public void render(ModelBatch modelBatch, Camera cam) {
        // A call made before create is ignored.
        if (!created) return;
        fbo.begin();
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        modelBatch.begin(cam);
        for (BaseEntity e : entityArray) {
            e.render(modelBatch);
        }
        modelBatch.end();
        fbo.end();
    }

    public TextureDescriptor getColorTextureDesc() {
        // The texture is refreshed on every call, so the descriptor points at the current buffer's
        // texture.
        colorTextureDesc.texture = fbo.getColorBufferTexture();
        return colorTextureDesc;
    }

    public FrameBuffer getFbo() {
        return fbo;
    }

    @Override
    public void dispose() {
        if (fbo != null) fbo.dispose();
        fbo = null;
    }

}
