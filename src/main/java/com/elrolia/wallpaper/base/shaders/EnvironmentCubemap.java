/*
 * Draws a sky box from a cubemap around the camera. The constructor loads the six faces, compiles
 * a small shader and builds a unit cube of eight corners and twelve triangles. render takes the
 * camera's view, drops its translation so only rotation remains, scales the cube, multiplies in
 * the projection and draws the cube with depth writes turned off, so it leaves the depth buffer as
 * it was for geometry drawn after it. dispose frees the cubemap, shader and mesh.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

/**
 * A sky box around the camera: a cube textured from a cubemap of six files, drawn with the
 * camera's rotation only, so it never comes nearer.
 */
public class EnvironmentCubemap implements Disposable {
    /**
     * Each corner's position doubles as the direction sampled from the cubemap, so every point of
     * a face looks up the matching texel.
     */
    private static final String VERTEX_SHADER = "attribute vec3 a_position;\n"
            + "uniform mat4 u_projViewTrans;\n"
            + "varying vec3 v_cubeMapUV;\n"
            + "void main() {\n"
            + "    v_cubeMapUV = a_position;\n"
            + "    gl_Position = u_projViewTrans * vec4(a_position, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "uniform samplerCube u_environmentCubemap;\n"
            + "varying vec3 v_cubeMapUV;\n"
            + "void main() {\n"
            + "    gl_FragColor = textureCube(u_environmentCubemap, v_cubeMapUV);\n"
            + "}\n";

    private final Cubemap cubemap;
    private final ShaderProgram shader;
    private final Mesh box;
    private final Matrix4 projViewTrans = new Matrix4();
    private float scale = 1f;

    public EnvironmentCubemap(FileHandle front, FileHandle back, FileHandle up, FileHandle down, FileHandle right, FileHandle left) {
        // libGDX's Cubemap takes faces in the order +X, -X, +Y, -Y, +Z, -Z, so right becomes +X,
        // up +Y and front +Z.
        cubemap = new Cubemap(right, left, up, down, front, back);
        shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        box = new Mesh(true, 8, 36, VertexAttribute.Position());
        // Corners at plus or minus one: vertices 0 to 3 lie at z = -1, vertices 4 to 7 at z = +1.
        box.setVertices(new float[]{
                -1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1,
                -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1});
        // Thirty-six indices, two triangles for each of the six faces.
        box.setIndices(new short[]{
                0, 1, 2, 2, 3, 0, 4, 6, 5, 6, 4, 7,
                0, 3, 7, 7, 4, 0, 1, 5, 6, 6, 2, 1,
                3, 2, 6, 6, 7, 3, 0, 4, 5, 5, 1, 0});
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void render(Camera camera) {
        // With the translation zeroed the camera always sits at the cube's centre; the scale then
        // sizes the cube, for example a scale of 10 puts its corners at plus or minus 10 on each
        // axis, which has to lie between the camera's near and far planes to be drawn.
        projViewTrans.set(camera.view).setTranslation(0, 0, 0).scale(scale, scale, scale);
        // mulLeft gives projection times view, the order the vertex shader expects.
        projViewTrans.mulLeft(camera.projection);

        // With depth writes off, the cube cannot hide anything drawn later in the frame.
        Gdx.gl.glDepthMask(false);
        // Unit 0 matches the sampler value set two lines below.
        cubemap.bind(0);
        shader.bind();
        shader.setUniformMatrix("u_projViewTrans", projViewTrans);
        shader.setUniformi("u_environmentCubemap", 0);
        box.render(shader, GL20.GL_TRIANGLES);
        // Depth writes are restored so the rest of the frame writes depth as usual.
        Gdx.gl.glDepthMask(true);
    }

    @Override
    public void dispose() {
        cubemap.dispose();
        shader.dispose();
        box.dispose();
    }
}
