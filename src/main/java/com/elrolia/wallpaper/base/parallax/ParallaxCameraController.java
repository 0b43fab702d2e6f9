/*
 * Turns relative input deltas into camera rotations around a focus point and passes the applied
 * angles to the texture container so its entities shift their offsets. The constructor snapshots
 * the camera's position, direction and up vectors so that reset can restore them. resize decides
 * whether the x and y inputs are swapped. Each update scales the input, adds it to running totals
 * that are held within set limits, rotates the camera, and then recomputes the camera matrices.
 */
package com.elrolia.wallpaper.base.parallax;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.Resizable;

public class ParallaxCameraController implements Resizable {

    /**
     * When focusPointRelativeToCamera is true, only y is used, as a distance along the camera
     * direction from the camera position.
     */
    public Vector3 focusPoint = new Vector3(0, 3.5f, -3);

    public boolean focusPointRelativeToCamera = false;
    public boolean updatesFrustum = false;

    private float speedX = 0.3f; // control the sensibility of the camera parallax movement by changing these
    /**
     * Derived from the default speedX: 0.3 * 1.5 = 0.45. setSpeed overwrites both values
     * independently.
     */
    private float speedY = speedX * 1.5f;
    private float tempLastXMovement = 0f;
    private float tempLastYMovement = 0f;
    private float tempLastTotalXMovement = 0f;
    /**
     * Running rotation totals in the angle units passed to Camera.rotateAround. The limits are
     * checked against these, not against the camera's actual pose.
     */
    public float totalXMovement = 0f;
    public float totalYMovement = 0f;
    private boolean tempMovedFlag = false;

    private float maxXmovement = 7f; // control where the camera rotation stops by changing these
    private float maxYmovement = 10f;

    private Vector3 tmpV1 = new Vector3();
    private Vector3 tmpV2 = new Vector3();

    private final Camera camera;

    private Vector3 initialRotation;
    private Vector3 rotationUpAxis;
    private Vector3 initialUpAxis;

    private ParallaxTextureEntitiesContainer parallaxTextureEntitiesContainer;

    public ParallaxCameraController(Camera camera, ParallaxTextureEntitiesContainer parallaxTextureEntitiesContainer) {
        this.camera = camera;
        this.parallaxTextureEntitiesContainer = parallaxTextureEntitiesContainer;
        gatherCameraInitialPosition();
        initialRotation = camera.direction.cpy();
        rotationUpAxis = camera.up.cpy();
        initialUpAxis = camera.up.cpy();

        // Sets landscapeOrientation from the current screen size before any update runs.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()); // call to set orientation state
    }

    // changes the axis used for the vertical rotation
    public void setRotationUpAxis(Vector3 newUpAxis) {
        rotationUpAxis.set(newUpAxis);
    }

    // if very custom camera positioning is desired this should be called
    public void gatherCameraInitialPosition() {
        // Only the position is re-captured here. The direction and up vectors restored by reset
        // remain the ones taken in the constructor.
        cameraInitialPosition = camera.position.cpy();
    }

    private boolean landscapeOrientation = false;

    public void update(float relativeX, float relativeY) {
        if (landscapeOrientation) { // swap x & y
            tempLastXMovement = relativeY * speedX;
            tempLastYMovement = relativeX * speedY;
        } else {
            tempLastXMovement = relativeX * speedX;
            tempLastYMovement = relativeY * speedY;
        }

        // Example in portrait: relativeX 0.02 and relativeY 0 give 0.006, which is below 0.01, so
        // the method returns and the totals are untouched.
        if (Math.abs(tempLastXMovement) + Math.abs(tempLastYMovement) < 0.01) // ignore if too small movement
            return;

        // The previous total is kept so an overshooting step can be trimmed to the remaining
        // distance to the limit.
        tempLastTotalXMovement = totalXMovement;
        totalXMovement += tempLastXMovement;
        totalYMovement += tempLastYMovement;

        if (focusPointRelativeToCamera) {
            // focuspoint moves with the camera
            tmpV2.set(camera.direction).scl(focusPoint.y).add(camera.position);
        } else {
            tmpV2.set(focusPoint);
        }

        if (Math.abs(totalXMovement) > maxXmovement) {
            totalXMovement = clamp(totalXMovement, -maxXmovement, maxXmovement);
            // Example: a total of 6.8 plus a step of 0.5 gives 7.3, which is clamped to 7, so the
            // step becomes 0.2.
            tempLastXMovement = totalXMovement - tempLastTotalXMovement; // only move by the remaining amount up to the limit
        }

        if (!MathUtils.isZero(tempLastXMovement)) {
            // The axis is direction × up, which is the camera's right vector, with y zeroed so the
            // tilt axis stays horizontal before normalising.
            tmpV1.set(camera.direction).crs(camera.up).y = 0f;
            camera.rotateAround(tmpV2, tmpV1.nor(), tempLastXMovement);
            tempMovedFlag = true;
        }
        // Unlike X, a step that would pass the limit is dropped entirely rather than trimmed. The
        // total stays pinned at the limit and the parallax receives 0 for Y.
        if (Math.abs(totalYMovement) < maxYmovement) {
            // Rotates around the up axis
            camera.rotateAround(tmpV2, rotationUpAxis, tempLastYMovement);
            tempMovedFlag = true;
        } else {
            totalYMovement = clamp(totalYMovement,-maxYmovement, maxYmovement);
            tempLastYMovement = 0.0f;
        }

        if (tempMovedFlag) {
            // The container receives the Y step first and the negated X step second.
            parallaxTextureEntitiesContainer.update(tempLastYMovement, -tempLastXMovement);
            camera.update(updatesFrustum);
        }
    }

    public void setMaxMovement(float x, float y){
        maxXmovement = x;
        maxYmovement = y;
    }

    private float clamp(float n, float min, float max) {
        return Math.min(Math.max(n, min), max);
    }

    @Override
    public void resize(int width, int height) {
        // Reads the size from Gdx.graphics rather than from the arguments.
        landscapeOrientation = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    private Vector3 cameraInitialPosition;

    /**
     * Entity offsets and camera pose are restored first, then the matrices are recomputed. The
     * totals are zeroed so the movement limits apply from the start position again.
     */
    public void reset() {
        parallaxTextureEntitiesContainer.reset();
        camera.position.set(cameraInitialPosition);
        camera.direction.set(initialRotation);
        camera.up.set(initialUpAxis);
        camera.update();

        tempLastXMovement = 0f;
        tempLastYMovement = 0f;

        totalXMovement = 0f;
        totalYMovement = 0f;
    }

    public void setSpeed(float speedX, float speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }
}
