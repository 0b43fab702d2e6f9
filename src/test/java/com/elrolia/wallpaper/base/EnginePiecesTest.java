/*
 * Builds the shared engine classes by hand and checks them with worked numbers: lens flare fading,
 * flare sizing, spline path animation, parallax camera clamping, infinite scrolling of models and
 * texture strips, and the mirrored reflection pass. Before each test a new host and a camera at
 * (0, 0, 10) are created. Some classes are advanced through host.frame and others by direct calls.
 * GL calls counted by host.gpu are reset just before the drawing being measured.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.animations.PathAnimation;
import com.elrolia.wallpaper.base.entities.ModelEntity;
import com.elrolia.wallpaper.base.entities.TextureRegionEntity;
import com.elrolia.wallpaper.base.fbo.ReflectionFboRenderer;
import com.elrolia.wallpaper.base.infinitescrolling.InfiniteScrollingModelInstance;
import com.elrolia.wallpaper.base.infinitescrolling.InfiniteScrollingTextureRegionEntity;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.base.parallax.ParallaxTextureEntitiesContainer;
import com.elrolia.wallpaper.sample.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The shared engine pieces, run inside the sample wallpaper so that libGDX has its files, its
 * graphics and the GPU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EnginePiecesTest {
    private WallpaperHost host;
    private PerspectiveCamera camera;

    @Before
    public void startEngine() {
        host = WallpaperHost.start(AndroidLauncher.class, false);
        // The lens flare test later moves this camera; each test gets a new one from the @Before
        // method.
        camera = WallpaperHost.camera(0, 0, 10);
    }

    /**
     * Loads a new Texture from the sample's internal files on each call.
     */
    private static TextureRegion region() {
        return new TextureRegion(new Texture(Gdx.files.internal("balloon/dudv.png")));
    }

    /**
     * Clamping the dot product to 1 avoids the NaN that acos returns when rounding pushes the dot
     * product of two nearly equal unit vectors just above 1.
     */
    private static float angle(Vector3 a, Vector3 b) {
        return (float) Math.toDegrees(Math.acos(Math.min(1, a.cpy().nor().dot(b.cpy().nor()))));
    }

    @Test
    public void lensFlareFadesOutBehindAnOccluderAndThenDrawsNothing() {
        TextureRegion region = region();
        // The flare sits at z -40 and the camera at z 10, so an object at the origin lies on the
        // line of sight between them.
        LensFlare flare = new LensFlare(new Vector3(0, 0, -40), camera, 0.5f,
                new TextureRegionLensFlare[]{new TextureRegionLensFlare(region, 0.1f), new TextureRegionLensFlare(region, 0.2f)});
        SpriteBatch batch = new SpriteBatch();
        host.gpu.reset();
        batch.begin();
        flare.render(batch);
        batch.end();
        // With no occluder, both flare sprites go out in a single glDrawElements call, and the
        // fade is 0.
        assertEquals(1, host.gpu.count("glDrawElements"));
        assertEquals(0f, flare.getIntersectionFade(), 0f);

        // A radius-1 occluder at the origin blocks the view. host.frame advances the fade by about
        // 4 per second, so 0.1 s gives 0.4, and a further 1 s clamps it at 1, at which point
        // render draws nothing.
        flare.addIntersectable(new LensFlare.Intersectable(new Vector3(0, 0, 0), 1f, new Matrix4()));
        host.frame(0.1f);
        assertEquals(0.4f, flare.getIntersectionFade(), 0.02f);
        host.frame(1f);
        assertEquals(1f, flare.getIntersectionFade(), 0f);
        host.gpu.reset();
        batch.begin();
        flare.render(batch);
        batch.end();
        assertEquals(0, host.gpu.count("glDrawElements"));

        // Raising the camera to y 5 clears the line of sight, and 0.1 s brings the fade down from
        // 1 to about 0.6 at the same rate.
        camera.position.set(0, 5, 10);
        camera.update();
        host.frame(0.1f);
        assertEquals(0.6f, flare.getIntersectionFade(), 0.02f);
    }

    @Test
    public void aLensFlareKeepsItsRegionsAspect() {
        Texture texture = region().getTexture();
        // In both cases the width is the scale times 480 (0.12 × 480 = 57.6, 0.2 × 480 = 96), and
        // the height keeps the region's aspect ratio: 48×24 gives 28.8, and 24×48 gives 192.
        Vector2 wide = getField(new TextureRegionLensFlare(new TextureRegion(texture, 0, 0, 48, 24), 0.12f), "size");
        assertEquals(new Vector2(57.6f, 28.8f), wide);
        Vector2 tall = getField(new TextureRegionLensFlare(new TextureRegion(texture, 0, 0, 24, 48), 0.2f), "size");
        assertEquals(new Vector2(96f, 192f), tall);
    }

    @Test
    public void pathAnimationMovesTheTransformAlongThePathInBothModes() {
        // The final true makes the four-point spline a closed loop.
        CatmullRomSpline<Vector3> path = new CatmullRomSpline<Vector3>(new Vector3[]{
                new Vector3(0, 0, 0), new Vector3(10, 0, 0), new Vector3(10, 0, 10), new Vector3(0, 0, 10)}, true);
        Matrix4 transform = new Matrix4();
        PathAnimation realtime = new PathAnimation(transform, 2f, path);
        // After any delta, the transform's translation must equal the spline point at current. A
        // large negative delta on a looped path must wrap current back into 0 up to but not
        // including 1.
        realtime.animate(3f);
        assertTrue(realtime.current > 0);
        assertTrue(path.valueAt(new Vector3(), realtime.current).epsilonEquals(transform.getTranslation(new Vector3()), 0.0001f));
        realtime.animate(-6f);
        assertTrue(realtime.current >= 0 && realtime.current < 1);
        assertTrue(path.valueAt(new Vector3(), realtime.current).epsilonEquals(transform.getTranslation(new Vector3()), 0.0001f));

        Matrix4 cachedTransform = new Matrix4();
        // With 101 cached samples spaced 0.01 apart, 0.255 falls halfway between the samples at
        // 0.25 and 0.26, so the translation is their midpoint within 0.001.
        PathAnimation cached = new PathAnimation(cachedTransform, 2f, path, 101);
        cached.animateTo(0.255f);
        Vector3 between = path.valueAt(new Vector3(), 0.25f).lerp(path.valueAt(new Vector3(), 0.26f), 0.5f);
        assertTrue(between.epsilonEquals(cachedTransform.getTranslation(new Vector3()), 0.001f));
        // With inFrustum false, the transform must become exactly a pure translation to the spline
        // point, with no rotation part.
        cached.inFrustum = false;
        cached.animateTo(0.5f);
        assertTrue(Arrays.equals(new Matrix4().setToTranslation(path.valueAt(new Vector3(), 0.5f)).val, cachedTransform.val));

        // Unlooped, fifty large forward steps from 0.9 stop just below 1, never at or past it, and
        // a backward step from 0.05 stops at exactly 0.
        cached.setLooped(false);
        cached.animateTo(0.9f);
        for (int i = 0; i < 50; i++) cached.animate(100f);
        assertTrue(cached.current > 0.999f && cached.current < 1f);
        cached.animateTo(0.05f);
        cached.animate(-2f);
        assertEquals(0f, cached.current, 0f);
    }

    @Test
    public void parallaxControllerClampsItsRotationTotalsMovesTheTexturesAndResets() {
        ParallaxTextureEntitiesContainer textures = new ParallaxTextureEntitiesContainer();
        TextureRegionEntity texture = new TextureRegionEntity(region(), 0.1f, 0.5f, 2f);
        textures.addTextureEntity(texture);
        ParallaxCameraController controller = new ParallaxCameraController(camera, textures);
        controller.focusPoint.set(0, 0, 0);
        controller.setSpeed(1f, 1f);
        controller.setMaxMovement(2f, 5f);
        Vector3 start = camera.position.cpy();

        // A 0.001 input leaves the total at 0.
        controller.update(0.001f, 0.001f);
        assertEquals(0f, controller.totalXMovement, 0f);
        // Ten inputs of 1.5 clamp the horizontal total at the maximum of 2, and the camera turns 2
        // degrees around the focus point. Ten vertical inputs of 1 clamp at 5 and turn it 4
        // degrees.
        for (int i = 0; i < 10; i++) controller.update(1.5f, 0f);
        assertEquals(2f, controller.totalXMovement, 0.0001f);
        assertEquals(2f, angle(start, camera.position), 0.01f);
        Vector3 tilted = camera.position.cpy();
        for (int i = 0; i < 10; i++) controller.update(0f, 1f);
        assertEquals(5f, controller.totalYMovement, 0.0001f);
        assertEquals(4f, angle(tilted, camera.position), 0.01f);
        // The texture entity's expected x is 4 × 2 × WIDTH × 0.00055, and its y starts at 0.1 ×
        // HEIGHT and is lowered by 2 × 2 × HEIGHT × 0.00055.
        assertEquals(4 * 2f * WallpaperHost.WIDTH * 0.00055f, texture.getxPos(), 0.001f);
        assertEquals(0.1f * WallpaperHost.HEIGHT - 2 * 2f * WallpaperHost.HEIGHT * 0.00055f, texture.getyPos(), 0.001f);

        // reset must restore the camera position, both totals and the texture offset.
        controller.reset();
        assertTrue(camera.position.epsilonEquals(start, 0.0001f));
        assertEquals(0f, controller.totalYMovement, 0f);
        assertEquals(0f, texture.getxPos(), 0f);
    }

    private static Model box() {
        return new ModelBuilder().createBox(1, 1, 1, new Material(), VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
    }

    @Test
    public void infiniteScrollingWrapsCopiesToTheFarEndCachedOrNot() {
        ModelInstance row = new ModelInstance(box());
        // The expected x values fit four copies 2 apart starting at 0 and shifted by -5.5. The
        // copy at -5.5 wraps forward by 8 (four copies × 2) to 2.5, while the others sit at -3.5,
        // -1.5 and 0.5.
        InfiniteScrollingModelInstance scrolling = new InfiniteScrollingModelInstance(0f, 4, 2f, -1f, row, false);
        scrolling.spawnInstances();
        scrolling.animate(5.5f);
        List<Float> xs = new ArrayList<Float>();
        for (int i = 0; i < 4; i++) xs.add(row.nodes.get(i).translation.x);
        assertEquals(Arrays.asList(2.5f, -3.5f, -1.5f, 0.5f), xs);

        // The cached variant returns the shift through the out vector, so offset.x is -3.5, and it
        // still issues draw calls when rendered.
        InfiniteScrollingModelInstance cached = new InfiniteScrollingModelInstance(0f, 4, 2f, -1f, new ModelInstance(box()), true);
        cached.spawnInstances();
        Vector3 offset = new Vector3();
        cached.animate(5.5f, offset);
        assertEquals(-3.5f, offset.x, 0.0001f);
        ModelBatch batch = new ModelBatch();
        host.gpu.reset();
        batch.begin(camera);
        cached.render(batch, null);
        batch.end();
        assertTrue(host.gpu.count("glDrawElements") > 0);

        final List<Float> drawnAt = new ArrayList<Float>();
        // Overrides the five-argument draw to record only the x positions, so nothing reaches the
        // GPU.
        SpriteBatch recording = new SpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float width, float height) {
                drawnAt.add(x);
            }
        };
        TextureRegionEntity background = new TextureRegionEntity(region(), 0f, 0.5f, 1f);
        // At -100 per second for 4.1 s the strip moves -410. The expected positions are 400 apart:
        // -410 wraps forward by 400 to -10, followed by 390 and 790.
        InfiniteScrollingTextureRegionEntity strip = new InfiniteScrollingTextureRegionEntity(3, 0f, -100f, background);
        strip.animate(4.1f);
        strip.render(recording);
        assertEquals(Arrays.asList(-10f, 390f, 790f), drawnAt);
    }

    @Test
    public void reflectionIsDrawnMirroredWithFrontFacesCulledThenTheCullFaceIsPutBack() {
        final List<Integer> cullFaces = new ArrayList<Integer>();
        final Vector3[] mirroredPoint = new Vector3[1];
        // At render time, this entity records the shader's default cull face and projects (1, 4,
        // -3) through the camera's combined matrix as it is during the reflection pass.
        ModelEntity mirrored = new ModelEntity(null, null, null, null, null, false) {
            @Override
            public void render(ModelBatch batch) {
                cullFaces.add(DefaultShader.defaultCullFace);
                mirroredPoint[0] = new Vector3(1, 4, -3).prj(camera.combined);
            }
        };
        // Mirroring through height 2.5 maps y 4 to y 1, so the reflected projection of (1, 4, -3)
        // must equal the original projection of (1, 1, -3).
        ReflectionFboRenderer reflection = new ReflectionFboRenderer(2.5f);
        reflection.create(64);
        reflection.addRenderable(mirrored);
        Matrix4 combined = camera.combined.cpy();
        host.gpu.reset();
        reflection.render(new ModelBatch(), camera);
        // The reflection pass culls front faces. Afterwards the cull face must be back at GL_BACK
        // and the camera matrix unchanged, and the frame buffer must be bound twice, once to draw
        // into it and once to leave it.
        assertEquals(Arrays.asList(GL20.GL_FRONT), cullFaces);
        assertTrue(new Vector3(1, 1, -3).prj(combined).epsilonEquals(mirroredPoint[0], 0.0001f));
        assertEquals(GL20.GL_BACK, DefaultShader.defaultCullFace);
        assertTrue(Arrays.equals(combined.val, camera.combined.val));
        assertEquals(2, host.gpu.count("glBindFramebuffer"));
        assertTrue(reflection.getColorTextureDesc().texture == reflection.getFbo().getColorBufferTexture());
    }
}
