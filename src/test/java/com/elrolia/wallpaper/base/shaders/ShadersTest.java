/*
 * Checks the custom shader provider, the halo batch and the shader attributes inside a running
 * sample wallpaper, reading the uniform, draw and cull calls recorded by host.gpu. The provider
 * test checks which config each attribute set selects and which uniform values an atmosphere draw
 * uploads. The halo test checks its fragment source, a single draw and front-face culling. The
 * attribute test checks that copies keep their parameters and that compareTo orders by type, then
 * by value.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.elrolia.wallpaper.base.WallpaperHost;
import com.elrolia.wallpaper.sample.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class ShadersTest {
    private WallpaperHost host;
    private PerspectiveCamera camera;

    /**
     * Each test gets a newly started wallpaper and a camera at (0, 0, 5) facing the origin, where
     * the boxes sit.
     */
    @Before
    public void startEngine() {
        host = WallpaperHost.start(AndroidLauncher.class, false);
        camera = WallpaperHost.camera(0, 0, 5);
    }

    /**
     * The boxes also carry texture coordinates, and any attributes passed become the box's
     * material, which is what the provider chooses by.
     */
    private static ModelInstance box(Attribute... attributes) {
        return new ModelInstance(new ModelBuilder().createBox(1, 1, 1, new Material(attributes),
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates));
    }

    /**
     * True if any recorded call with that name matches the given values in order, leaving out its
     * first argument, the uniform location; Arrays.equals compares boxed floats by Float.equals,
     * so values must match exactly.
     */
    private boolean uniformSet(String call, Object... values) {
        for (Object[] args : host.gpu.arguments(call)) {
            if (Arrays.equals(values, Arrays.copyOfRange(args, 1, args.length))) return true;
        }
        return false;
    }

    @Test
    public void providerChoosesTheShaderByAttributeAndSetsTheAtmosphereUniforms() {
        CustomDefaultShaderProvider provider = new CustomDefaultShaderProvider();
        ModelInstance plain = box();
        ModelInstance perPixel = box(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));
        ModelInstance atmosphere = box(AtmosphereAttribute.createEarth(), new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));
        // Each row pairs an instance with the config object its shader must hold: no attribute
        // gives config, per-pixel lighting gives configPerPixelShader, and an Earth atmosphere
        // with per-pixel lighting gives configAtmosphere; assertSame checks identity, not equal
        // content.
        Object[][] chosen = {{plain, provider.config}, {perPixel, provider.configPerPixelShader}, {atmosphere, provider.configAtmosphere}};
        for (Object[] pair : chosen) {
            Renderable renderable = ((ModelInstance) pair[0]).getRenderable(new Renderable());
            assertSame(pair[1], getField(provider.getShader(renderable), "config"));
        }

        ModelBatch batch = new ModelBatch(provider);
        host.gpu.reset();
        batch.begin(camera);
        batch.render(atmosphere);
        batch.end();
        // These exact values must be uploaded during one draw of the Earth atmosphere box.
        assertTrue(uniformSet("glUniform4f", 3.8f, 13.5f, 33.1f, 0.03f));
        assertTrue(uniformSet("glUniform4f", 21f, 21f, 21f, 0.02f));
        assertTrue(uniformSet("glUniform3f", 3f, 0.5f, 1.1f));
    }

    @Test
    public void haloBatchDrawsBackFacesWithTheHaloShader() {
        ModelBatch halo = HaloModelBatchFactory.createBatch();
        // getField returns the batch's private provider so its fragment source can be compared
        // with the halo shader file.
        CustomDefaultShaderProvider provider = getField(halo, "shaderProvider");
        assertEquals(Gdx.files.internal("shaders/halo.fragment.glsl").readString(), provider.config.fragmentShader);
        host.gpu.reset();
        halo.begin(camera);
        halo.render(box());
        halo.end();
        assertEquals(1, host.gpu.count("glDrawElements"));
        // The first glCullFace call must pass only GL_FRONT, so front faces are culled and back
        // faces drawn.
        assertEquals(Arrays.asList((Object) GL20.GL_FRONT), Arrays.asList(host.gpu.arguments("glCullFace").get(0)));
    }

    @Test
    public void attributesCopyTheirParametersAndOrderByTypeThenValue() {
        WaveAttribute wave = new WaveAttribute(WaveAttribute.Type);
        wave.setWaveSpeeds(2, 3, 4);
        // The copy starts equal to the original, and changing the copy's wave size must leave the
        // original's start value at M31 at 0.004, so the two do not share matrices.
        WaveAttribute waveCopy = wave.copy();
        assertTrue(Arrays.equals(wave.endPositions.val, waveCopy.endPositions.val));
        assertEquals(0, wave.compareTo(waveCopy));
        waveCopy.setWaveSize(9, 9, 9);
        assertEquals(0.004f, wave.startPositions.val[Matrix4.M31], 0f);
        // compareTo must be antisymmetric and must tell apart waves that differ only in size.
        assertEquals(Integer.signum(wave.compareTo(waveCopy)), -Integer.signum(waveCopy.compareTo(wave)));
        assertTrue(wave.compareTo(waveCopy) != 0);

        FlowMapAttribute flow = new FlowMapAttribute(FlowMapAttribute.Type, 0.5f, 0.9f).copy();
        assertEquals(0.5f, flow.flowParameters.x, 0f);
        assertEquals(0.9f, flow.flowParameters.y, 0f);
        assertEquals(0.3f, new WaterAttribute(WaterAttribute.Type, 0.3f, 0f, 0f, 0f).copy().waterParameters.r, 0f);
        assertEquals(5f, ((CausticsShadowAttribute) new CausticsShadowAttribute(CausticsShadowAttribute.Type, 5f).copy()).fixedStrength, 0f);
        TextureTransformAttribute tiling = new TextureTransformAttribute(TextureTransformAttribute.Type);
        tiling.transform.scale(4, 2);
        assertTrue(Arrays.equals(tiling.transform.val, tiling.copy().transform.val));

        AtmosphereAttribute earth = AtmosphereAttribute.createEarth();
        AtmosphereAttribute mars = AtmosphereAttribute.createMars();
        assertEquals(Integer.signum(earth.compareTo(mars)), -Integer.signum(mars.compareTo(earth)));
        assertTrue(earth.compareTo(mars) != 0);
        assertEquals(0, new WindAttribute(WindAttribute.Type).compareTo(new WindAttribute(WindAttribute.Type)));
        // Attributes of different kinds order by the sign of their Type difference, here wind
        // against water.
        assertEquals(Long.signum(WindAttribute.Type - WaterAttribute.Type),
                Integer.signum(new WindAttribute(WindAttribute.Type).compareTo(new WaterAttribute(WaterAttribute.Type))));

        Texture detail = new Texture(Gdx.files.internal("balloon/balloon-textures/balloon-detail.png"));
        Material material = new Material(CustomTextureAttribute.createDetail(detail), TextureAttribute.createDiffuse(detail));
        // Detail is registered as a TextureAttribute type, so Material.copy yields a new attribute
        // instance that still refers to the same texture.
        assertTrue(TextureAttribute.is(CustomTextureAttribute.Detail));
        Material copy = material.copy();
        assertTrue(copy.has(CustomTextureAttribute.Detail));
        assertNotSame(material.get(CustomTextureAttribute.Detail), copy.get(CustomTextureAttribute.Detail));
        assertSame(detail, ((TextureAttribute) copy.get(CustomTextureAttribute.Detail)).textureDescription.texture);
    }
}
