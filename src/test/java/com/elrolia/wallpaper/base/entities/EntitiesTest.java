/*
 * Exercises the shared wallpaper entities inside a running sample wallpaper, so libGDX file access
 * and graphics are live and every GL call lands in host.gpu, whose counts the tests read. Each
 * test builds its entities directly and calls loadAssets or create in the order the entity needs.
 * It then resets the call record just before the step under test and counts draw, framebuffer or
 * other GL calls. Shadow managers, particles, FPS and benchmark text, UI widgets, model passes,
 * the camera frustum and the cubemap sky each get their own test.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParallelArray;
import com.badlogic.gdx.graphics.g3d.particles.ParticleChannels;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.emitters.RegularEmitter;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.SpawnInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.values.PointSpawnShapeValue;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.balloon.entities.CubemapEntity;
import com.elrolia.wallpaper.base.CustomDirectionalShadowLight;
import com.elrolia.wallpaper.base.CustomPointSpriteParticleBatch;
import com.elrolia.wallpaper.base.CustomPointSpriteRenderer;
import com.elrolia.wallpaper.base.Particles;
import com.elrolia.wallpaper.base.WallpaperHost;
import com.elrolia.wallpaper.base.shaders.TerrainShadowAttribute;
import com.elrolia.wallpaper.sample.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The shared entities, run inside the sample wallpaper so that libGDX has its files, its graphics
 * and the GPU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {
    private WallpaperHost host;
    private PerspectiveCamera camera;

    /**
     * Runs before every test, so each one starts from a newly started wallpaper and call record
     * rather than state left by another test; the camera sits at (0, 2, 10) facing the origin,
     * where the test objects are placed.
     */
    @Before
    public void startEngine() {
        host = WallpaperHost.start(AndroidLauncher.class, false);
        camera = WallpaperHost.camera(0, 2, 10);
    }

    /**
     * A unit box with positions and normals only; the tests expect each such instance to cost one
     * glDrawElements call.
     */
    private static Model box() {
        return new ModelBuilder().createBox(1, 1, 1, new Material(), VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
    }

    @Test
    public void shadowManagersDrawTheirCastersIntoTheShadowMap() {
        Environment environment = new Environment();
        CustomDirectionalShadowLight light = new CustomDirectionalShadowLight(64, 64, 5f, 5f, 1f, 10f);
        ShadowManager shadows = new ShadowManager(environment, light);
        // A capture before create must not throw, and it leaves the manager dirty.
        shadows.capture(camera);
        assertTrue(shadows.isDirty());
        shadows.create();
        shadows.addCaster(new ModelInstance(box()));
        // The reset drops the calls made while building the box, so the counts below cover only
        // this capture: one draw for the one caster and two framebuffer binds, after which the
        // manager is no longer dirty.
        host.gpu.reset();
        shadows.capture(camera);
        assertSame(light, environment.shadowMap);
        assertEquals(Texture.TextureFilter.Linear, light.getDepthMap().minFilter);
        assertEquals(1, host.gpu.count("glDrawElements"));
        assertEquals(2, host.gpu.count("glBindFramebuffer"));
        assertFalse(shadows.isDirty());

        Environment terrain = new Environment();
        TerrainShadowManager terrainShadows = new TerrainShadowManager(terrain, new CustomDirectionalShadowLight(64, 64, 5f, 5f, 1f, 10f));
        terrainShadows.create();
        terrainShadows.addCaster(new ModelInstance(box()));
        host.gpu.reset();
        terrainShadows.capture(camera);
        // The terrain manager is expected to add its TerrainShadowAttribute to its environment and
        // to bind framebuffers four times for the same single caster, twice the plain manager's
        // count.
        assertTrue(terrain.has(TerrainShadowAttribute.Type));
        assertEquals(1, host.gpu.count("glDrawElements"));
        assertEquals(4, host.gpu.count("glBindFramebuffer"));
        terrainShadows.dispose();

        PostProcessingEntity postProcessing = new PostProcessingEntity();
        postProcessing.create();
        assertTrue(postProcessing.isCreated());
        postProcessing.dispose();
    }

    @Test
    public void aDoubleTapStartsTheParticleEffectAtTheTappedPoint() throws Exception {
        // The emitter settings (duration 1000, emission up to 200, life up to 1000, at most 20
        // particles) and a polar push of strength up to 10 are the values this test relies on to
        // have particles alive and moving after three 0.1 s frames.
        RegularEmitter emitter = new RegularEmitter();
        emitter.getDuration().setLow(1000);
        emitter.getEmission().setHigh(200);
        emitter.getLife().setHigh(1000);
        emitter.setMaxParticleCount(20);
        Particles.CustomPolarAcceleration push = new Particles.CustomPolarAcceleration();
        push.strengthValue.setHigh(10);
        ParticleController controller = new ParticleController("push", emitter, new CustomPointSpriteRenderer(),
                new SpawnInfluencer(new PointSpawnShapeValue()), new DynamicsInfluencer(push, new Particles.CustomBrownianAcceleration()));
        // The effect is written as a .pfx file in the temp directory because ParticleEntity takes
        // a file path, and both the save and the later load resolve it as an absolute path.
        File file = new File(System.getProperty("java.io.tmpdir"), "push.pfx");
        new ParticleEffectLoader(new AbsoluteFileHandleResolver()).save(new ParticleEffect(controller),
                new ParticleEffectLoader.ParticleEffectSaveParameter(Gdx.files.absolute(file.getPath()), null, null));

        // The custom renderer accepts the custom batch and rejects the stock
        // PointSpriteParticleBatch.
        CustomPointSpriteParticleBatch batch = new CustomPointSpriteParticleBatch();
        assertTrue(new CustomPointSpriteRenderer().isCompatible(batch));
        assertFalse(new CustomPointSpriteRenderer().isCompatible(new PointSpriteParticleBatch()));
        batch.setCamera(camera);
        batch.setTexture(new Texture(Gdx.files.internal("balloon/dudv.png")));
        ParticleSystem system = new ParticleSystem();
        system.add(batch);
        AssetManager assets = new AssetManager(new AbsoluteFileHandleResolver());
        ModelBatch modelBatch = new ModelBatch();
        ParticleEntity particles = new ParticleEntity(assets, modelBatch, new Environment(), system, file.getPath());
        // Loading is queued, finished synchronously with finishLoading, and only then is create
        // called.
        particles.loadAssets();
        assets.finishLoading();
        particles.create();
        // The controller is read from the private particleEffect field so the test can inspect its
        // transform and particle arrays.
        ParticleController running = ((ParticleEffect) getField(particles, "particleEffect")).getControllers().first();

        // A tap whose third argument is 1 must leave the effect at the origin, even after a frame
        // is animated and drawn.
        particles.onTap(240, 400, 1, 0, camera);
        host.frame(0.1f);
        particles.animate(0.1f);
        modelBatch.begin(camera);
        particles.render();
        modelBatch.end();
        assertTrue(running.transform.getTranslation(new Vector3()).isZero());

        // The same point with 2 moves the effect to the tap unprojected at window depth 0.94; for
        // (240, 400), the centre of the 480 by 800 surface, that point lies on the camera's line
        // of sight.
        particles.onTap(240, 400, 2, 0, camera);
        Vector3 tapped = camera.unproject(new Vector3(240, 400, 0.94f));
        assertTrue(running.transform.getTranslation(new Vector3()).epsilonEquals(tapped, 0.0001f));
        // Only these three frames are counted, so a glDrawArrays count above zero shows point
        // sprites were drawn after the double tap.
        host.gpu.reset();
        for (int i = 0; i < 3; i++) {
            host.frame(0.1f);
            particles.animate(0.1f);
            modelBatch.begin(camera);
            particles.render();
            modelBatch.end();
        }
        assertTrue(running.particles.size > 0);
        assertTrue(host.gpu.count("glDrawArrays") > 0);
        // The particles spawned there since are pushed along -x.
        ParallelArray.FloatChannel positions = running.particles.getChannel(ParticleChannels.Position);
        int near = 0;
        // Positions hold strideSize floats per particle, x at offset 0 and y at offset 1;
        // particles more than one unit from the tap in x or y are skipped.
        for (int i = 0; i < running.particles.size * positions.strideSize; i += positions.strideSize) {
            float dx = positions.data[i] - tapped.x;
            float dy = positions.data[i + 1] - tapped.y;
            if (Math.abs(dx) > 1 || Math.abs(dy) > 1) continue;
            near++;
            assertTrue(dx < 0);
        }
        // At least one particle must be near the tap, or the loop would pass with nothing checked.
        assertTrue(near > 0);
    }

    @Test
    public void fpsAndBenchmarkCountFramesAndDrawTheirText() {
        FpsEntity fps = new FpsEntity();
        // Animating before create is allowed and leaves the average at 0.
        fps.animate(1 / 30f);
        assertEquals(0f, fps.getAverageFPS(), 0f);
        fps.create();
        // Sixty frames of 1/30 s each, two seconds in all, must average 30 frames per second
        // within 0.01.
        for (int i = 0; i < 60; i++) fps.animate(1 / 30f);
        assertEquals(30f, fps.getAverageFPS(), 0.01f);
        BenchmarkEntity benchmark = new BenchmarkEntity();
        benchmark.create();
        benchmark.animate(0.016f);
        // After the reset, each entity's text is expected to take one glDrawElements call, two in
        // all.
        host.gpu.reset();
        fps.render();
        benchmark.render();
        assertEquals(2, host.gpu.count("glDrawElements"));
        fps.dispose();
        benchmark.dispose();
    }

    @Test
    public void aSliderAndADropdownGiveTheValueChosenOnThem() {
        // A range of 0 to 10 with step 0.5 gives 5, the midpoint, once render has run.
        SliderEntity slider = new SliderEntity(0f, 10f, 0.5f);
        slider.render(1f);
        assertEquals(5f, slider.getValue(), 0.0001f);
        // A press and release at x 479, the last pixel column, at mid height must give the top
        // end, 10, within 0.05; render runs before the value is read.
        slider.getInputProcessor().touchDown(WallpaperHost.WIDTH - 1, WallpaperHost.HEIGHT / 2, 0, 0);
        slider.getInputProcessor().touchUp(WallpaperHost.WIDTH - 1, WallpaperHost.HEIGHT / 2, 0, 0);
        slider.render(1f);
        assertEquals(10f, slider.getValue(), 0.05f);

        // The first option is selected by default; the selection made on uiElement is read through
        // getValue after a render.
        DropdownEntity<String> dropdown = new DropdownEntity<String>("low", "medium", "high");
        assertEquals("low", dropdown.getValue());
        dropdown.uiElement.setSelected("high");
        dropdown.render(0.1f);
        assertEquals("high", dropdown.getValue());
    }

    @Test
    public void modelEntitiesDrawInTheirPassAndTheCameraDebugFrustum() {
        AssetManager assets = new AssetManager();
        ModelBatch modelBatch = new ModelBatch();
        // Both entities load the same model; opaque also passes dudv.png as its diffuse texture,
        // which the assertion below checks is the very Texture the AssetManager holds.
        ModelEntity opaque = new ModelEntity(assets, modelBatch, new Environment(), "balloon/models/cabin.g3db", "balloon/dudv.png", false);
        ModelEntity blended = new ModelEntity(assets, modelBatch, new Environment(), "balloon/models/cabin.g3db", null, true);
        opaque.loadAssets();
        blended.loadAssets();
        assets.finishLoading();
        opaque.create();
        blended.create();
        assertSame(assets.get("balloon/dudv.png", Texture.class),
                ((TextureAttribute) opaque.modelInstance.materials.get(0).get(TextureAttribute.Diffuse)).textureDescription.texture);

        // Flush between begin and end makes queued renderables draw so each pass can be counted on
        // its own: render draws only the opaque entity and renderTransparent only the blended one,
        // one call each.
        modelBatch.begin(camera);
        host.gpu.reset();
        opaque.render();
        blended.render();
        modelBatch.flush();
        assertEquals(1, host.gpu.count("glDrawElements"));
        host.gpu.reset();
        opaque.renderTransparent();
        blended.renderTransparent();
        modelBatch.flush();
        assertEquals(1, host.gpu.count("glDrawElements"));

        // The test camera's frustum is drawn as one indexed draw in the same batch, after resize
        // gives it the surface size.
        CameraDebugEntity frustum = new CameraDebugEntity(assets, modelBatch, new Environment(), camera);
        frustum.create();
        frustum.resize(WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
        host.gpu.reset();
        frustum.render();
        modelBatch.end();
        assertEquals(1, host.gpu.count("glDrawElements"));
    }

    @Test
    public void cubemapEntityDrawsTheSunsetSkyBoxScaledToTheScreen() {
        ModelBatch modelBatch = new ModelBatch();
        // The sky is built with no AssetManager, and render before create must not throw.
        CubemapEntity sky = new CubemapEntity(null, modelBatch, new Environment());
        sky.render();
        sky.create();
        // For a 1080 by 1920 screen the scale is 0.5 + 1.4 * 1920 / 1080 = 0.5 + 2.4889, about
        // 2.989, so it grows with the height to width ratio.
        sky.resize(1080, 1920);
        assertEquals(0.5f + 1.4f * 1920 / 1080, (Float) getField(sky.envCubemap, "scale"), 0.0001f);
        modelBatch.begin(camera);
        host.gpu.reset();
        sky.render();
        modelBatch.end();
        assertEquals(1, host.gpu.count("glDrawElements"));

        // After the camera turns 40 degrees about Y, projecting its direction through the sky's
        // projection-view matrix must still give x 0, so the sky's transform follows the turned
        // camera.
        camera.direction.rotate(Vector3.Y, 40);
        camera.update();
        modelBatch.begin(camera);
        sky.render();
        modelBatch.end();
        Vector3 ahead = camera.direction.cpy().prj((Matrix4) getField(sky.envCubemap, "projViewTrans"));
        assertEquals(0f, ahead.x, 0.0001f);
        sky.dispose();
    }
}
