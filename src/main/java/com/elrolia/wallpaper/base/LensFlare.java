/*
 * Draws a screen-space lens flare for a 3D light. The light is projected through the camera, and
 * if it lies between the near and far planes, sprite flares are laid along the line from the light
 * through the screen centre with additive blending. Brightness falls with distance from the centre
 * and with an occlusion fade that rises while a camera-to-light ray hits any registered sphere.
 * The projected position is kept in a field shared by isInView and render.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

public class LensFlare implements Resizable {

    Decal decal;
    private Vector3 tmpV3 = new Vector3();
    private float rotation = 0f;

    /**
     * Fraction of the light-to-centre vector between neighbouring flares; see the loop in render.
     */
    private float spacing;

    private TextureRegionLensFlare[] flares;
    private Camera camera;
    public Vector3 lightPosition;
    private float opacity = 1f;
    private Vector3 v3tmpPosition = new Vector3();
    private Vector2 flareDirection = new Vector2();

    private Vector2 v2tmp = new Vector2(), v2tmpDistance = new Vector2();
    /**
     * Integer halves of the screen size, recomputed in resize; its length is the centre-to-corner
     * distance that normalises brightness.
     */
    private Vector2 centerScreen = new Vector2(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);

    private Array<Intersectable> intersectables = new Array<Intersectable>();
    private float intersectionFade = 0f;

    private Ray tmpLightRay = new Ray();


    public void setDecal(Decal decal) {
        this.decal = decal;
    }

    public void setIntersectables(Array<Intersectable> intersectables) {
        this.intersectables = intersectables;
    }

    public void addIntersectable(Intersectable intersectable) {
        this.intersectables.add(intersectable);
    }

    public void removeIntersectableValue(Intersectable intersectable, boolean identity) {
        this.intersectables.removeValue(intersectable, identity);
    }

    public LensFlare(Vector3 lightPosition, Camera camera, float spacing, TextureRegionLensFlare[] flares) {
        this.lightPosition = lightPosition;
        this.camera = camera;
        this.spacing = spacing;
        this.flares = flares;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Any hit raises the stored fade by four per second of frame time, and no hit lowers it by the
     * same rate, clamped to [0, 1]. At 60 fps that is about 0.067 per frame, so a full fade takes
     * 15 frames. With no intersectables it returns 0 and leaves the stored value alone.
     */
    public float getIntersectionFade() {
        if (intersectables.size == 0) {
            return 0f;
        }

        tmpLightRay.origin.set(camera.position);
        tmpLightRay.direction.set(lightPosition).sub(camera.position).nor();

        for (Intersectable intersectable : intersectables) {
            if (intersectable.intersectWith(tmpLightRay)) {
                // intersection found, to avoid looking too rude, fade-in
                if (intersectionFade == 1f) return intersectionFade;
                intersectionFade = Math.min(1f, intersectionFade + (Gdx.graphics.getDeltaTime() * 4f));
                return intersectionFade;
            }
        }

        if (intersectionFade == 0f) return intersectionFade;
        intersectionFade = Math.max(0f, intersectionFade - (Gdx.graphics.getDeltaTime() * 4f));
        return intersectionFade;
    }

    public void renderAsDecal(DecalBatch batch) {
        tmpV3.set(camera.up);

        decal.setPosition(lightPosition);

        if (rotation > 0f) tmpV3.rotate(Vector3.X, rotation);

        decal.lookAt(camera.position, tmpV3);
        batch.add(decal);
    }

    /**
     * With project false, the position projected by an earlier call is reused. Projected z
     * strictly between 0 and 1 means the light is between the near and far planes.
     */
    public boolean isInView(boolean project) {
        if (project) {
            v3tmpPosition.set(lightPosition);
            v3tmpPosition = camera.project(v3tmpPosition);
        }
        if (v3tmpPosition.z > 0f && v3tmpPosition.z < 1f) {
            return true;
        }
        return false;
    }

    public void render(SpriteBatch batch) {
        render(batch, true);
    }

    public void render(SpriteBatch batch, boolean project) {
        if (isInView(project)) {
            float fade = getIntersectionFade();
            // Fully occluded: nothing is drawn and the batch state is left unchanged.
            if (fade >= 1f) return;

            flareDirection.set(v3tmpPosition.x, v3tmpPosition.y);
            flareDirection.sub(centerScreen);

            // Brightness is 1 at the centre and 0 at 60% of the centre-to-corner distance, then
            // scaled by the unoccluded share and opacity, and clamped. On 1080x1920 the corner
            // distance is about 1101, so a light 330 px from the centre gives 1 - 0.3/0.6 = 0.5.
            float brightness = Math.min(Math.max((1f - ((flareDirection.len() / centerScreen.len()) / 0.6f)) * (1f - fade) * opacity, 0), 1f);

            if (brightness == 0f) return;

            // Additive blending; the usual alpha blend and white tint are restored after the loop.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.setColor(1f, 1f, 1f, brightness);

            for (int i = 0; i < flares.length; i++) {
                v2tmp.set(v3tmpPosition.x, v3tmpPosition.y);
                v2tmpDistance.set(flareDirection);
                // Flare i sits at light - i*spacing*(light - centre). With spacing 0.5, flare 0 is
                // on the light, flare 2 on the centre and flare 3 is mirrored past it.
                v2tmpDistance.scl(i * spacing);
                v2tmp.sub(v2tmpDistance);

                flares[i].position.set(v2tmp);

                flares[i].render(batch);
                if (i == 0) batch.setColor(1f, 1f, 1f, brightness);
            }

            batch.setColor(Color.WHITE);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public static class Intersectable {
        Vector3 center;
        float radius;
        Matrix4 transform;
        Vector3 tmpPosition = new Vector3();
        Vector3 intersection = new Vector3();
        boolean intersected = false;
        float intersectedAt = 0f;

        public Intersectable (Vector3 center, float radius, Matrix4 transform) {
            this.center = center;
            this.radius = radius;
            this.transform = transform;
        }

        public boolean intersectWith(Ray ray) {
            // The sphere centre is moved by the transform on every test, so the transform may
            // change between frames.
            return Intersector.intersectRaySphere(ray, tmpPosition.set(center).mul(transform), radius, intersection);
        }

        public float getDistanceToIntersection(Camera camera, Vector3 lightPosition) {
            tmpPosition = camera.project(tmpPosition);
            return tmpPosition.dst(lightPosition);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Reads the size from Gdx.graphics rather than the arguments; each flare rescales itself.
        centerScreen.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        for (TextureRegionLensFlare flare : flares) {
            flare.resize(width, height);
        }
    }
}
