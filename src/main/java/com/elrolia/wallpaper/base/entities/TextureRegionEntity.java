/*
 * Sizes and places a texture region on screen as fractions of the screen height, keeping the
 * region's aspect ratio, and adds an accumulated offset scaled by a per-entity depth factor. The
 * constructor stores the fractions and calls resize once. getxPos and getyPos return the base
 * position plus the current offset.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elrolia.wallpaper.base.Resizable;

public class TextureRegionEntity implements Resizable {
	
	protected float xPos;
	protected float yPos;
	
	protected float drawHeight;
	protected float drawWidth;
	
	private float drawHeightPercent;
	private float yPosPercent;
	private float aspectRatio;
	
	private TextureRegion textureRegion;
	
	private final float OFFSET_SCALE = 0.00055f;
	
	private float xOffset = 0;
	private float yOffset = 0;
	private float zFakeOffset = 0;
	
	public TextureRegionEntity(TextureRegion inTexReg, float yPosPercent, float drawHeightPercent, float zOffset) {
		this.textureRegion = inTexReg;
		
		this.yPosPercent = yPosPercent;
		
		// Computed once from the region as first given, so a later setPaddingX that narrows the
		// region does not change the drawn width.
		this.aspectRatio = (float) inTexReg.getRegionWidth() / inTexReg.getRegionHeight();
		this.drawHeightPercent = drawHeightPercent;
		this.zFakeOffset = zOffset;
		
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
	
	/**
	 * Trims padding pixels from both the left and right edges, so padding 4 on a region at x 0
	 * that is 100 wide leaves x 4 and width 92.
	 */
	public void setPaddingX(int padding) {
		textureRegion.setRegionX(textureRegion.getRegionX() + padding);
		textureRegion.setRegionWidth(textureRegion.getRegionWidth() - padding * 2);
	}

	@Override
	public void resize(int width, int height) {
		
		// Reads the current screen size from Gdx.graphics, not from the arguments:
		// drawHeightPercent 0.5 with aspect ratio 2 on a 1920-high screen gives height 960 and
		// width 1920.
		this.drawHeight = drawHeightPercent * Gdx.graphics.getHeight();
		this.drawWidth = this.drawHeight * aspectRatio;
		
		this.yPos = this.yPosPercent * Gdx.graphics.getHeight();
	}
	
	public TextureRegion getTextureRegion() {
		return this.textureRegion;
	}
	
	public float getxPos() {
		return this.xPos + xOffset;
	}
	
	public float getyPos() {
		return this.yPos + yOffset;
	}
	
	public float getDrawHeight() {
		return this.drawHeight;
	}
	
	public float getDrawWidth() {
		return this.drawWidth;
	}
	
	public void setOffset(float x, float y) {
		// Offsets add up across calls instead of replacing each other until resetOffset zeroes
		// them; with zOffset 1 on a 1000-wide screen, x of 1 adds 0.55 pixels per call.
		this.xOffset += x * zFakeOffset * Gdx.graphics.getWidth() * OFFSET_SCALE;
		this.yOffset += y * zFakeOffset * Gdx.graphics.getHeight() * OFFSET_SCALE;
	}
	
	public void resetOffset() {
		this.xOffset = 0;
		this.yOffset = 0;
	}
}
