/*
 * Extends the shadow manager for terrain. Besides installing the light, it adds a terrain shadow
 * attribute to the environment, can switch the depth map to linear filtering, and can blur the
 * depth map after each capture. When blurAmount is above zero, create pairs the light's own frame
 * buffer with a second buffer of the same size. capture then runs the blur through that pair once
 * the base capture has drawn the depth map. rebind refreshes the pair, and dispose frees the blur
 * resources after the base class frees the light and batch.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.bitfire.postprocessing.filters.Blur;
import com.bitfire.postprocessing.utils.PingPongBuffer;
import com.bitfire.utils.ShaderLoader;
import com.elrolia.wallpaper.base.shaders.TerrainShadowAttribute;

public class TerrainShadowManager extends ShadowManager {
	
	private PingPongBuffer pingPongBuffer;
	private FrameBuffer shadowLightPingPongBuffer;
	private Blur blur;
	private int blurAmount = 1;
	
	private boolean linearFilter = false;
	
	public TerrainShadowManager(Environment environment, DirectionalShadowLight shadowLight, int blurAmount, boolean linearFilter) {
		super(environment, shadowLight);
		
		// BasePath is a static field of the shader loader, so constructing this manager changes
		// the shader folder for every later user of that loader.
		ShaderLoader.BasePath = "shaders/";
		
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
		}
		
		this.blurAmount = blurAmount;
		this.linearFilter = linearFilter;
	}
	
	public TerrainShadowManager(Environment environment, DirectionalShadowLight shadowLight) {
		// Defaults to a blur amount of 1 with linear filtering on.
		this(environment, shadowLight, 1, true);
	}
	
	@Override
	public void create() {
		
		environment.shadowMap = shadowLight;
		environment.set(new TerrainShadowAttribute(TerrainShadowAttribute.Type));
		
		if (linearFilter) {
			// The chained assignment sets both the minifying and magnifying filter of the light's
			// depth texture to linear.
			shadowLight.getDepthMap().minFilter = shadowLight.getDepthMap().magFilter = Texture.TextureFilter.Linear; 
		}
		
		shadowBatch = new ModelBatch(new DepthShaderProvider());
		
		// Blurs the shadow depth map through a second buffer of the same size
		if (blurAmount > 0) {
			FrameBuffer shadowLightBuffer = shadowLight.getFrameBuffer();
			shadowLightPingPongBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, shadowLightBuffer.getWidth(), shadowLightBuffer.getHeight(), true);
			pingPongBuffer = new PingPongBuffer(shadowLightBuffer, shadowLightPingPongBuffer);
			
			blur = new Blur(shadowLightBuffer.getWidth(), shadowLightBuffer.getHeight());
			blur.setAmount(blurAmount);
		}
		
		this.created = true;
	}
	
	@Override
	public void capture(Camera baseCamera) {
		
		// The depth map has to be fully drawn by the base capture before the blur below works on
		// it.
		super.capture(baseCamera);
		
		if (blurAmount > 0) {
			pingPongBuffer.begin();
			blur.render(pingPongBuffer);
			pingPongBuffer.end();
		}
	}
	
	public void rebind() {
		if (blurAmount > 0) {
			pingPongBuffer.rebind();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// The blur buffers are created only when blurAmount > 0, so they are disposed only then. The
		// ping-pong buffer does not own the frame buffers it is given.
		if (blurAmount > 0) {
			pingPongBuffer.dispose();
			shadowLightPingPongBuffer.dispose();
			blur.dispose();
		}

	}
}
