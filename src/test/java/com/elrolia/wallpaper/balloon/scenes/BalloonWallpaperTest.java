/*
 * Starts the balloon wallpaper under Robolectric through WallpaperHost and drives it with frames,
 * swipes, launcher offset changes, gyroscope events and preference edits. The tests then read
 * private wallpaper and scene state by reflection and count GL calls recorded by host.gpu. A
 * preference written before start takes effect when the scene is created. One written between
 * frames is expected to be picked up by the next frame. Most camera tests turn idle camera
 * rotation off first, because that rotation would move the camera on its own.
 */
package com.elrolia.wallpaper.balloon.scenes;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.glutils.FacedCubemapData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.balloon.AndroidLauncher;
import com.elrolia.wallpaper.balloon.entities.SkyboxEntityV2;
import com.elrolia.wallpaper.balloon.entities.SurfaceEntity;
import com.elrolia.wallpaper.base.WallpaperHost;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.base.shaders.TextureTransformAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class BalloonWallpaperTest {
    /**
     * Both fields are set by start; calling start again, as the preview and background tests do,
     * replaces them with a new host and scene.
     */
    private WallpaperHost host;
    private BalloonScene scene;

    /**
     * Edits are made with commit rather than apply, so they are written before the following start
     * or frame reads them.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * The cast to BalloonScene must hold for every scene the launcher can create, including
     * BalloonThumbnailsScene, which the thumbnail test checks with instanceof after this cast.
     */
    private void start(boolean preview) {
        host = WallpaperHost.start(AndroidLauncher.class, preview);
        assertTrue(host.loadAssets());
        scene = (BalloonScene) host.scene();
    }

    /**
     * The camera is the wallpaper's private field "cam", found by name at run time, so renaming
     * that field fails these tests only when they run.
     */
    private Camera camera() {
        return getField(host.wallpaper(), "cam");
    }

    private float balloonHeight() {
        return scene.balloon.modelInstance.transform.getTranslation(new Vector3()).y;
    }

    /**
     * The burner light is the scene's private pointLight; an intensity of exactly 0 is treated as
     * unlit.
     */
    private float burnerLight() {
        return ((PointLight) getField(scene, "pointLight")).intensity;
    }

    /**
     * Runs two one-second frames, takes a copy of the camera position, swipes horizontally along y
     * 400 in 6 steps, then runs ten 0.016 s frames. It returns true when any coordinate moved by
     * more than 0.001. Idle camera rotation would also make it return true, so callers switch that
     * off first.
     */
    private boolean cameraMovedBySwipe(float fromX, float toX) {
        host.frames(2, 1f);
        Vector3 before = camera().position.cpy();
        host.swipe(fromX, 400, toX, 400, 6);
        host.frames(10, 0.016f);
        return !camera().position.epsilonEquals(before, 0.001f);
    }

    @Test
    public void balloonWallpaperLoadsEveryAssetCreatesTheSceneAndDrawsEachFrame() {
        start(false);
        AssetManager assets = getField(host.wallpaper(), "assets");
        for (String file : new String[]{"balloon/models/balloon.g3db", "balloon/models/cabin.g3db", "balloon/models/sphere.g3db",
                "balloon/models/surface.g3db", "balloon/balloon-textures/balloon-normal.jpg",
                "balloon/balloon-textures/balloon-detail.png", "balloon/balloon-textures/diffuse/t1.jpg"}) {
            assertTrue(file, assets.isLoaded(file));
        }
        assertTrue((Boolean) getField(scene, "created"));
        assertTrue(scene.balloon.isCreated());
        // The GL call count is never reset here, so each of the three frames must add at least one
        // glDrawElements call to the running total.
        for (int i = 0; i < 3; i++) {
            int draws = host.gpu.count("glDrawElements");
            host.frame(0.016f);
            assertTrue(host.gpu.count("glDrawElements") > draws);
        }
    }

    @Test
    public void disposingTheWallpaperFreesTheSurfaceTexture() {
        start(false);
        // Assumes the first renderable entity is the SurfaceEntity and takes the texture from the
        // diffuse slot of its model's first material.
        SurfaceEntity surface = (SurfaceEntity) ((Array<?>) getField(scene, "renderableEntities")).first();
        Texture dudv = ((TextureAttribute) ((ModelInstance) getField(surface, "surfaceModelInstance")).materials.get(0).get(TextureAttribute.Diffuse)).textureDescription.texture;
        host.wallpaper().dispose();
        // The handle was captured before dispose; a handle of 0 afterwards means the GL texture
        // object was deleted.
        assertEquals(0, dudv.getTextureObjectHandle());
    }

    @Test
    public void swipeUpRaisesTheBalloonAndLightsTheBurnerThenItSinksBack() {
        start(false);
        host.frames(2, 0.016f);
        assertEquals(0f, burnerLight(), 0f);
        float resting = balloonHeight();

        // Screen y grows downward, so moving from y 700 to y 300 in 8 steps is an upward swipe.
        // Twenty frames later the balloon must be more than 0.1 higher and the burner lit.
        host.swipe(240, 700, 240, 300, 8);
        host.frames(20, 0.016f);
        assertTrue(balloonHeight() > resting + 0.1f);
        assertTrue(burnerLight() > 0);

        // Forty 10-second frames give the rise 400 seconds to run out, after which both the light
        // and animationRiseCurrentValue must be back at zero.
        host.frames(40, 10f);
        assertEquals(0f, burnerLight(), 0f);
        assertEquals(0f, scene.animationRiseCurrentValue, 0.001f);
    }

    @Test
    public void withRiseSpeedOffASwipeDoesNotLiftTheBalloon() {
        // The preference is committed before start, so the scene reads "off" when it is created.
        preferences().edit().putString("balloonRiseSpeed", "off").commit();
        start(false);
        host.frames(2, 0.016f);
        float height = scene.animationRiseCurrentValue;

        host.swipe(240, 700, 240, 300, 8);
        host.frames(20, 0.016f);
        assertEquals(0f, scene.animationRiseVelocity, 0f);
        assertTrue(scene.animationRiseCurrentValue <= height);
    }

    @Test
    public void aDownwardSwipeBrakesARisingBalloonOnlyWithSwipeDown() {
        start(false);
        // No frames run between the two swipes, so the velocities are read straight from the swipe
        // handling. While balloonSwipeDown is unset, the downward swipe may not lower the velocity
        // by 0.1 or more.
        host.swipe(240, 700, 240, 300, 8);
        float rising = scene.animationRiseVelocity;
        host.swipe(240, 100, 240, 700, 8);
        assertTrue(scene.animationRiseVelocity > rising - 0.1f);

        // One frame picks up the new setting while the burner is still lit from the earlier rise.
        // The next downward swipe must then zero the velocity at once, and the following frame
        // turns the light off.
        preferences().edit().putBoolean("balloonSwipeDown", true).commit();
        host.frame(0.016f);
        assertTrue(burnerLight() > 0);
        host.swipe(240, 100, 240, 700, 8);
        assertEquals(0f, scene.animationRiseVelocity, 0f);
        host.frame(0.016f);
        assertEquals(0f, burnerLight(), 0f);
    }

    @Test
    public void aSidewaysSwipeTurnsTheCameraAroundTheBalloon() {
        preferences().edit().putString("idleCameraRotation", "off").commit();
        start(false);
        Vector3 before = camera().position.cpy();
        assertTrue(cameraMovedBySwipe(100, 400));
        Vector3 after = camera().position;
        // The swipe must orbit around the vertical axis: the horizontal distance from the origin
        // and the height each stay within 0.01.
        assertEquals(Math.hypot(before.x, before.z), Math.hypot(after.x, after.z), 0.01);
        assertEquals(before.y, after.y, 0.01f);
    }

    @Test
    public void withoutInfiniteScrollASwipePastTheFirstOrLastPageLeavesTheCameraButNotInPreview() {
        // With xOffset 0 and xOffsetStep 0.25, the launcher reports its first of five pages. Here
        // a finger moving right (100 to 400) must not turn the camera, while moving left must. On
        // the last page (xOffset 1) the leftward swipe is blocked instead. After start(true) the
        // same first-page swipe turns the camera again, and the committed preferences still apply.
        preferences().edit().putString("idleCameraRotation", "off").putBoolean("infiniteScroll", false).commit();
        start(false);
        host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        host.frame(0.016f);
        assertFalse(cameraMovedBySwipe(100, 400));
        assertTrue(cameraMovedBySwipe(400, 100));
        host.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        host.frame(0.016f);
        assertFalse(cameraMovedBySwipe(400, 100));

        start(true);
        host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        host.frame(0.016f);
        assertTrue(cameraMovedBySwipe(100, 400));
    }

    @Test
    public void aChosenBalloonImageGetsItsOwnTextureAndTilingAtTheNextFrame() {
        start(false);
        Material material = scene.balloon.modelInstance.materials.get(0);
        AssetManager assets = getField(host.wallpaper(), "assets");
        // The default image needs no texture transform, so the attribute is absent until another
        // image is chosen.
        assertFalse(material.has(TextureTransformAttribute.Type));

        // For t8 the texture transform scales U by 4 (M00) and V by 2 (M11). The diffuse slot must
        // hold the asset manager's t8.jpg, and that texture must repeat in U, since otherwise
        // tiling past 1 would clamp.
        preferences().edit().putString("balloonImage", "t8").commit();
        host.frame(0.016f);
        Matrix3 tiling = ((TextureTransformAttribute) material.get(TextureTransformAttribute.Type)).transform;
        assertEquals(4f, tiling.val[Matrix3.M00], 0.0001f);
        assertEquals(2f, tiling.val[Matrix3.M11], 0.0001f);
        Texture t8 = assets.get("balloon/balloon-textures/diffuse/t8.jpg", Texture.class);
        assertEquals(t8, ((TextureAttribute) material.get(TextureAttribute.Diffuse)).textureDescription.texture);
        assertEquals(Texture.TextureWrap.Repeat, t8.getUWrap());

        // For t15 the transform attribute is removed again, and the tiling moves to the normal
        // map's scaleU of 10. The check after the reset needs a glBindTexture call whose second
        // argument, the texture name, is t15's handle.
        preferences().edit().putString("balloonImage", "t15").commit();
        host.frame(0.016f);
        assertFalse(material.has(TextureTransformAttribute.Type));
        assertEquals(10f, ((TextureAttribute) material.get(TextureAttribute.Normal)).scaleU, 0f);
        Texture t15 = assets.get("balloon/balloon-textures/diffuse/t15.jpg", Texture.class);
        assertEquals(t15, ((TextureAttribute) material.get(TextureAttribute.Diffuse)).textureDescription.texture);
        host.gpu.reset();
        host.frame(0.016f);
        boolean bound = false;
        for (Object[] args : host.gpu.arguments("glBindTexture")) bound |= args[1].equals(t15.getTextureObjectHandle());
        assertTrue(bound);
    }

    @Test
    public void distanceAndBalloonPositionChangesMoveTheCameraTheBalloonAndItsLight() {
        // With idle rotation off, the camera's z depends only on distance: default -20, near -15,
        // far -30. Setting balloonPosition to back moves the balloon from z 0 to z 5, and the
        // point light follows it to z 5.
        preferences().edit().putString("idleCameraRotation", "off").commit();
        start(false);
        assertEquals(-20f, camera().position.z, 0.001f);

        preferences().edit().putString("distance", "near").commit();
        host.frame(0.016f);
        assertEquals(-15f, camera().position.z, 0.001f);
        preferences().edit().putString("distance", "far").commit();
        host.frame(0.016f);
        assertEquals(-30f, camera().position.z, 0.001f);

        assertEquals(0f, scene.balloon.modelInstance.transform.getTranslation(new Vector3()).z, 0.001f);
        preferences().edit().putString("balloonPosition", "back").commit();
        host.frame(0.016f);
        assertEquals(5f, scene.balloon.modelInstance.transform.getTranslation(new Vector3()).z, 0.001f);
        assertEquals(5f, ((PointLight) getField(scene, "pointLight")).position.z, 0.001f);
    }

    /**
     * Measures the change in yaw over a single one-second frame and wraps it into -180 up to 180.
     * Adding 540 keeps Java's signed % result positive before the final shift. For example, before
     * 359 and after 1.4 gives -357.6, then 182.4, and returns 2.4.
     */
    private float balloonTurnInOneSecond() {
        float before = scene.balloon.modelInstance.transform.getRotation(new Quaternion(), true).getAngleAround(Vector3.Y);
        host.frame(1f);
        float after = scene.balloon.modelInstance.transform.getRotation(new Quaternion(), true).getAngleAround(Vector3.Y);
        return ((after - before) % 360 + 540) % 360 - 180;
    }

    @Test
    public void rotationAndSpeedSettingsChangeTheIdleMotion() {
        start(false);
        // A short frame after start, and after each edit, applies the settings before a rotation
        // is measured. The default turn is 2.4 degrees per second, and reversefast gives -5.
        host.frame(0.016f);
        assertEquals(2.4f, balloonTurnInOneSecond(), 0.01f);
        preferences().edit().putString("idleBalloonRotation", "reversefast").commit();
        host.frame(0.016f);
        assertEquals(-5f, balloonTurnInOneSecond(), 0.01f);

        // With idle camera rotation on by default, one frame moves the camera. With it off, five
        // frames hold the camera within 0.0001. Setting cameraRotationSpeed to off also stops
        // swipes from turning it.
        Vector3 before = camera().position.cpy();
        host.frame(0.016f);
        assertNotEquals(before, camera().position);
        preferences().edit().putString("idleCameraRotation", "off").commit();
        host.frame(0.016f);
        before = camera().position.cpy();
        host.frames(5, 0.016f);
        assertTrue(camera().position.epsilonEquals(before, 0.0001f));

        preferences().edit().putString("cameraRotationSpeed", "off").commit();
        host.frame(0.016f);
        assertFalse(cameraMovedBySwipe(100, 400));
    }

    /**
     * Sends one gyroscope event with rates x, y and 0 to the listeners registered on the shadow
     * sensor manager. The gyroscope test adds that sensor to the shadow before using this helper.
     */
    private void gyroscope(float x, float y) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{x, y, 0}).build());
    }

    @Test
    public void gyroscopeTurnsTheCameraWithinTheDistanceLimitsAndGyroChangesPutItBack() {
        // The gyroscope sensor is added to the shadow manager before start, and the gyro
        // preference is set at creation; resume comes after start and before any event is sent.
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        preferences().edit().putString("idleCameraRotation", "off").putBoolean("gyro", true).commit();
        start(false);
        host.resume();
        Vector3 resting = camera().position.cpy();

        // A y rate of 1 held over 30 frames saturates the vertical total at the default-distance
        // limit of 10. The camera direction must then be 9 degrees from its resting direction,
        // measured as the acos of the dot product of the normalized positions.
        gyroscope(0f, 1f);
        host.frames(30, 0.016f);
        ParallaxCameraController controller = getField(host.wallpaper(), "camParallaxController");
        assertEquals(10f, controller.totalYMovement, 0.0001f);
        assertEquals(Math.toRadians(9), Math.acos(resting.cpy().nor().dot(camera().position.cpy().nor())), 0.01);

        // One frame applies the near distance and 30 more accumulate movement up to the larger
        // limit of 15. The controller is read from the field again, so the assertion sees whatever
        // controller the wallpaper holds after the change.
        preferences().edit().putString("distance", "near").commit();
        host.frame(0.016f);
        host.frames(30, 0.016f);
        controller = getField(host.wallpaper(), "camParallaxController");
        assertEquals(15f, controller.totalYMovement, 0.0001f);

        // Within three frames of turning gyro off, the camera must be back at the near resting
        // position (0, 2, -15).
        preferences().edit().putBoolean("gyro", false).commit();
        host.frames(3, 0.016f);
        assertTrue(camera().position.epsilonEquals(0f, 2f, -15f, 0.001f));
    }

    @Test
    public void eachBackgroundStartsWithItsOwnCubemapSurfaceAndLensFlare() {
        // name, the sky's +X face, a reflecting surface, a lens flare
        String[][] backgrounds = {
                {"default", "Cold_Sunset__Cam_2k.zktx", "true", "true"},
                {"mountains", "anachronismrt.bmp", "false", "true"},
                {"sunset", "sunset_rt.jpg", "true", "true"},
                {"night", "Night Moon Burst_Cam_posx.png", "true", "false"},
                {"clouds", "Sky_AllSky_Overcast4_Low_Cam_posx.png", "true", "false"}};
        // Each background gets a fresh host, because start runs after its preference is committed.
        for (String[] background : backgrounds) {
            preferences().edit().putString("background", background[0]).commit();
            start(false);
            SkyboxEntityV2 sky = getField(scene, "cubemapEntity");
            // A KTX cubemap keeps a single file in its private "file" field. Otherwise the data is
            // expected to be FacedCubemapData, and the +X side's file name is compared.
            String face = sky.cubemap.getCubemapData() instanceof KTXTextureData
                    ? ((com.badlogic.gdx.files.FileHandle) getField(sky.cubemap.getCubemapData(), "file")).name()
                    : ((FileTextureData) ((FacedCubemapData) sky.cubemap.getCubemapData()).getTextureData(com.badlogic.gdx.graphics.Cubemap.CubemapSide.PositiveX)).getFileHandle().name();
            assertEquals(background[1], face);
            host.gpu.reset();
            host.frames(3, 0.016f);
            // The surface's reflection is drawn into a frame buffer; the flare's sprites blend.
            assertEquals(background[0], Boolean.parseBoolean(background[2]), host.gpu.count("glBindFramebuffer") > 0);
            assertEquals(background[0], Boolean.parseBoolean(background[3]), host.gpu.count("glBlendFunc") > 0);
        }
    }

    @Test
    public void theThumbnailSceneDrawsTheBalloonWithoutTheSky() {
        preferences().edit().putString("scene", "BalloonThumbnailsScene").commit();
        start(false);
        assertTrue(scene instanceof BalloonThumbnailsScene);
        // The counts are reset after start so that only the three frames' calls are counted.
        host.gpu.reset();
        host.frames(3, 0.016f);
        // Each frame draws the balloon's nodes and the surface: no sky, no sun decal, no flare.
        assertEquals(3 * (scene.balloon.modelInstance.nodes.size + 1), host.gpu.count("glDrawElements"));
        assertEquals(0, host.gpu.count("glBlendFunc"));
    }
}
