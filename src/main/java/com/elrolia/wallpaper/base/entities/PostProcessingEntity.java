/*
 * Sets up a bloom post-processing pipeline sized from the current screen and exposes it through
 * the entity lifecycle used by the rest of the scene. create builds the processor with its single
 * bloom effect and marks the entity created. resize, animate, render, resume and capture each
 * check the enabled constant and the created flag before doing anything. dispose releases the
 * processor.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.bitfire.postprocessing.PostProcessor;
import com.bitfire.postprocessing.effects.Bloom;
import com.bitfire.postprocessing.filters.Blur;
import com.elrolia.wallpaper.base.animations.Animatable;

public class PostProcessingEntity implements BaseEntity, Animatable {

	private PostProcessor postProcessor;
	
	private final boolean IS_ENABLED = false;
	private boolean created = false;
	
	@Override
	public void create() {
		postProcessor = new PostProcessor(true, false, false);
		int fboWidth = Gdx.graphics.getWidth();
		int fboHeight = Gdx.graphics.getHeight();
		
		// Bloom buffers are a quarter of the screen size, so a 1080x1920 screen gives a 270x480
		// bloom target, and the int casts drop any fraction.
		float bloomScale = 0.25f;
		Bloom bloom = new Bloom((int)(fboWidth * bloomScale), (int)(fboHeight * bloomScale));
		bloom.setBlurType(Blur.BlurType.Gaussian3x3);
		bloom.setSettings(new Bloom.Settings("custom", Blur.BlurType.Gaussian3x3, 1, 10f, 0.2f, 1.0f, 1.0f, 1.3f, 1.0f));
		postProcessor.addEffect(bloom);
		
		this.created = true;
	}
	
	@Override
	public boolean isCreated() {
		return this.created;
	}

	public void resize() {
		// Returns at once unless the enabled constant is true and create has already run.
		if (!this.IS_ENABLED || !this.created) return;
		
		
	}

	@Override
	public void animate(float deltaTime) {
		if (!this.IS_ENABLED || !this.created) return;
		
		
	}

	@Override
	public void render() {
		if (!this.IS_ENABLED || !this.created) return;
		
		
	}
	
	@Override
	public void render(ModelBatch modelBatch) { }

	@Override
	public void renderTransparent() { }
	
	@Override
	public void renderTransparent(ModelBatch modelBatch) { }
	
	@Override
	public void dispose() { 
		postProcessor.dispose();
	}
	
	@Override
	public void loadAssets() { }
	
	public void resume() {
		if (!this.IS_ENABLED || !this.created) return;
		
		
	}

	public void capture() {
		if (!this.IS_ENABLED || !this.created) return;
		
		
	}
}
