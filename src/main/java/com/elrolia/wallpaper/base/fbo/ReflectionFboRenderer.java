/*
 * Renders the entity list as seen in a horizontal mirror at a fixed height, for use as a
 * reflection texture.
 */
package com.elrolia.wallpaper.base.fbo;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.elrolia.wallpaper.base.shaders.CustomDefaultShader;

public class ReflectionFboRenderer extends FboRenderer {

    protected final Matrix4 reflectionMatrix;
    protected final float surfaceHeight;

    public ReflectionFboRenderer(float surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
        // This column-major matrix maps y to 2h - y and leaves x and z alone, so with h = 1 a
        // point at y = 3 lands at -1. Applying it twice restores every point, which is why the
        // second multiply in render undoes the first.
        reflectionMatrix =
                new Matrix4(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                        -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                        0.0f, surfaceHeight * 2.0f, 0.0f, 1.0f});
    }

    @Override
    public void render(ModelBatch modelBatch, Camera cam) {
        // Mirror the camera, render with front-face culling, then undo the mirroring
        cam.combined.mul(reflectionMatrix);
        // Mirroring reverses the triangle winding, so front faces are culled instead. The flag is
        // static and shared, so it goes back to GL_BACK straight after.
        CustomDefaultShader.defaultCullFace = GL20.GL_FRONT;
        super.render(modelBatch, cam);
        CustomDefaultShader.defaultCullFace = GL20.GL_BACK;
        cam.combined.mul(reflectionMatrix);
    }

}
