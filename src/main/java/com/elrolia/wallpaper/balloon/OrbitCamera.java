/*
 * Orbits a perspective camera around a focus point, driven by drag velocity that decays over time.
 * move adds scaled drag deltas to a velocity clamped to ±cameraVelocityAbsMax. Each animate call
 * turns that velocity, plus a steady ambient speed, into a rotation about the Y axis and, within a
 * vertical angle limit, a tilt about the camera's horizontal right axis. Velocity falls linearly
 * toward zero, much faster while isPanning is set. The camera's starting position, direction and
 * up vector are recorded at construction.
 */
package com.elrolia.wallpaper.balloon;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.animations.Animatable;

public class OrbitCamera implements Animatable {
	
	private final Vector3 cameraVelocity = new Vector3();
	
	private boolean isPanning;
	
	/**
	 * Decay rates in velocity units per second; the touched rate is used while panning.
	 */
	private final float cameraVelocityFallout = 28f;
	private final float cameraVelocityFalloutWhenTouched = 192f;
	private float cameraVelocityAbsMax = 13f;
	private float cameraSpeed = 0.12f;
	private float cameraAmbientSpeedX = 0.01f;
	private float cameraVerticalAbsMax = 50f;
	/**
	 * Total vertical rotation so far, kept within ±cameraVerticalAbsMax.
	 */
	private float cameraVerticalValue = 0f;
	
	protected final Vector3 cameraInitialPos = new Vector3();
	protected final Vector3 cameraInitialDir = new Vector3();
	protected final Vector3 cameraInitialUp = new Vector3();

	protected PerspectiveCamera cam;
	
	private final Vector3 tmpV1 = new Vector3();
	
	/**
	 * The camera orbits this point; setFocusPoint copies into it rather than keeping the caller's
	 * vector.
	 */
	private Vector3 focusPoint = new Vector3(); //vector to rotate around
	
	/** set this value to 0 to disable vertical camera movement */
	public void setCameraVerticalAbsMax(float cameraVerticalAbsMax) {
		this.cameraVerticalAbsMax = cameraVerticalAbsMax;
	}
	
	public void setCameraVerticalValue(float cameraVerticalValue) {
		this.cameraVerticalValue = cameraVerticalValue;
	}

	public void setCameraAmbientSpeedX(float cameraAmbientSpeedX) {
		this.cameraAmbientSpeedX = cameraAmbientSpeedX;
	}

	public void setCameraSpeed(float cameraSpeed) {
		this.cameraSpeed = cameraSpeed;
	}

	public void setCameraVelocityAbsMax(float cameraVelocityAbsMax) {
		this.cameraVelocityAbsMax = cameraVelocityAbsMax;
	}
	
	public void setFocusPoint(Vector3 focusPoint){
		this.focusPoint.set(focusPoint);
	}
	
	public boolean isPanning() {
		return isPanning;
	}

	public void setPanning(boolean isPanning) {
		this.isPanning = isPanning;
	}

	public OrbitCamera(PerspectiveCamera cam){
		this.cam = cam;
		cameraInitialDir.set(cam.direction);
		cameraInitialPos.set(cam.position);
		cameraInitialUp.set(cam.up);
	}
	
	/**
	 * With vertical movement off, a drag that is mostly vertical is ignored as a whole, X
	 * included. For example, deltaX 50 adds 50 × 0.12 = 6 to X velocity, and repeated drags stop
	 * at 13.
	 */
	public void move(float deltaX, float deltaY){
		
		//optimize by defining 0 when we do not want to translate on Y axis and fe we want only to translate only on X axis
		if(cameraVerticalAbsMax == 0f) {
			if(Math.abs(deltaY) > Math.abs(deltaX))
				return;
		}
		else {
			cameraVelocity.y += deltaY * cameraSpeed;
			cameraVelocity.y = MathUtils.clamp(cameraVelocity.y, -cameraVelocityAbsMax, cameraVelocityAbsMax);
		}
		
		cameraVelocity.x += deltaX * cameraSpeed;
		cameraVelocity.x = MathUtils.clamp(cameraVelocity.x, -cameraVelocityAbsMax, cameraVelocityAbsMax);
	}
	
	/**
	 * Moves t toward zero by deltaTime times the decay rate and never past it. For example, t = 6
	 * with deltaTime 0.1 gives 6 − 2.8 = 3.2 when not panning, but reaches 0 while panning (6 −
	 * 19.2 is clamped).
	 */
	private float fallToZero(float t, float deltaTime) {
		
		if(isPanning){
			if(t > 0){
				t = Math.max(t - deltaTime * cameraVelocityFalloutWhenTouched, 0);
			}
			if (t < 0){
				t = Math.min(t + deltaTime * cameraVelocityFalloutWhenTouched, 0);
			}
		}
		else{
			if(t > 0){
				t = Math.max(t - deltaTime * cameraVelocityFallout, 0);
			}
			if (t < 0){
				t = Math.min(t + deltaTime * cameraVelocityFallout, 0);
			}
		}
		return t;
	}

	@Override
	public void animate(float delta) {
		boolean updateCamera = false;

		if (cameraVelocity.x != 0f || cameraAmbientSpeedX != 0f){
			// The angle is not scaled by delta, so the spin per frame is fixed: velocity 4 with
			// ambient 0.01 gives −3 + 0.01 = −2.99 degrees.
			cam.rotateAround(focusPoint, Vector3.Y, (cameraVelocity.x * -0.75f) + cameraAmbientSpeedX);
			
			cameraVelocity.x = fallToZero(cameraVelocity.x, delta);
			updateCamera = true;
		}
		
		if(cameraVelocity.y != 0 && cameraVerticalAbsMax != 0f){
			
			float verticalStep = cameraVelocity.y * -0.75f;
			
			// Steps past the limit are cut to land exactly on it. For example, value 48, step 5
			// and limit 50 give a step of 2 and a value of 50.
			if(Math.abs(cameraVerticalValue + verticalStep) > cameraVerticalAbsMax) {
				
				if(cameraVerticalValue > 0){
					verticalStep = cameraVerticalAbsMax - cameraVerticalValue;
					cameraVerticalValue = cameraVerticalAbsMax;
				}
				else{
					verticalStep = -cameraVerticalAbsMax - cameraVerticalValue;
					cameraVerticalValue = -cameraVerticalAbsMax;
				}
			}
			else {
				cameraVerticalValue += verticalStep;
			}
			// Very small steps are skipped, but the velocity below still decays.
			if(Math.abs(verticalStep) > 0.01){
				// Direction × up is the camera's right axis; dropping its Y keeps the axis
				// horizontal before normalising.
				tmpV1.set(cam.direction).crs(cam.up);
				//causes rotation around Y axis (with affects in dropping up/down camera because of up rotation) 
				//so zero Y of this vector as vert rotation vector has to have y of 0
				tmpV1.y = 0;
				cam.rotateAround(focusPoint, tmpV1.nor(), verticalStep);
				updateCamera = true;
			}

			cameraVelocity.y = fallToZero(cameraVelocity.y, delta);

		}
		// The camera is only recomputed when it moved, and the false argument skips the frustum
		// update.
		if(updateCamera)
			cam.update(false);
	}

}
