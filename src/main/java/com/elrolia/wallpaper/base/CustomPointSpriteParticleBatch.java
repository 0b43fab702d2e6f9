package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;

/**
 * The point sprite batch that CustomPointSpriteRenderer accepts.
 */
public class CustomPointSpriteParticleBatch extends PointSpriteParticleBatch {
}
