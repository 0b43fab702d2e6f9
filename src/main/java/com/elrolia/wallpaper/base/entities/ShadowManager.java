/*
 * Renders registered shadow casters into a directional light's depth map and tracks whether that
 * map needs redrawing. create must run first: it installs the light as the environment's shadow
 * map and builds a depth-only ModelBatch, and until then capture and dispose do nothing. capture
 * aims the light from the shared center along the camera's view direction. It draws every caster
 * entity and every bare model instance with the light's camera, then clears the dirty flag, which
 * callers can set again through setIsDirty.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class ShadowManager implements Disposable {
	
	protected final Environment environment;
	protected ModelBatch shadowBatch;
	protected DirectionalShadowLight shadowLight;
	
	/**
	 * Casters live in two lists: entities render themselves through the depth batch, while bare
	 * instances are rendered by the batch directly.
	 */
	protected Array<BaseEntity> shadowCasters = new Array<BaseEntity>();
	protected Array<ModelInstance> shadowCastersInstances = new Array<ModelInstance>();
	
	protected boolean created = false;
	protected boolean shadowDirty = true;
	
	/**
	 * Held as its own copy so setCenter writes into this vector instead of keeping the caller's
	 * instance.
	 */
	protected Vector3 center = Vector3.Zero.cpy();
	
	public ShadowManager(Environment environment, DirectionalShadowLight shadowLight) {
		this.environment = environment;	
		this.shadowLight = shadowLight;
	}
	
	public void create() {
		
		environment.shadowMap = shadowLight;
		
		shadowBatch = new ModelBatch(new DepthShaderProvider());
		
		this.created = true;
	}
	
	public void setCenter(Vector3 vec) {
		center.set(vec);
	}
	
	public void addCaster(BaseEntity baseEntity) {
		shadowCasters.add(baseEntity);
	}
	
	public void addCaster(ModelInstance modelInstance) {
		shadowCastersInstances.add(modelInstance);
	}
	
	public void capture(Camera baseCamera) {
		if (!created) return;
		
		shadowLight.begin(this.center, baseCamera.direction);
		
		shadowBatch.begin(shadowLight.getCamera());
		
		for (BaseEntity shadowCaster : this.shadowCasters) {
			shadowCaster.render(shadowBatch);
		}
		
		for (ModelInstance instance: shadowCastersInstances) {
			shadowBatch.render(instance);
		}
		
		shadowBatch.end();
		
		shadowLight.end();
	
		// Only a completed capture clears the flag, so a call made before create leaves it as it
		// was.
		this.shadowDirty = false;
	}
	
	public void setIsDirty(boolean dirty) {
		this.shadowDirty = dirty;
	}
	
	public boolean isDirty() {
		return this.shadowDirty;
	}
	
	@Override
	public void dispose() {
		if (!created) return;
		
		// The light handed to the constructor is disposed here along with the batch, and only the
		// entity caster list is cleared afterwards.
		shadowLight.dispose();
		shadowBatch.dispose();
		
		shadowCasters.clear();
	}
}
