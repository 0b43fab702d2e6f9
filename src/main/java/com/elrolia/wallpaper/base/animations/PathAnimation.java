/*
 * Moves a shared Matrix4 along a 3D path by turning each time step into a path parameter in [0,
 * 1), then writing the position and an orientation built from the path's tangent. The
 * four-argument constructor pre-samples points and tangents into tables that animateCached blends
 * linearly; the three-argument one evaluates the spline on every step. animate advances the
 * parameter and wraps or clamps it, and animateTo jumps to a given parameter. Both end in
 * setDirectionFromDerivative, which sets only the translation while inFrustum is false.
 */
package com.elrolia.wallpaper.base.animations;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector3;

public class PathAnimation implements Animatable {
    private float speed = 0.05f;
    /**
     * Fraction of the path covered per unit of delta: speed divided by the approximate path
     * length, e.g. speed 2 on a 40-long path gives 0.05.
     */
    private float speedPerMeter = 0.05f;
    /**
     * animate keeps this in [0, 1); animateTo stores whatever it is given.
     */
    public float current = 0f;
    private boolean looped = true;

    // Local variables that we use to interpolate
    protected Vector3 position = new Vector3();
    protected Vector3 derivative = new Vector3();
    protected Vector3 right = new Vector3();
    protected Vector3 up = new Vector3();
    // How many samples on translationPoints and derivatives
    private int k = 100;

    private Path<Vector3> spline;
    private Vector3[] translationPoints;
    private Vector3[] derivatives;
    private final Matrix4 transform;
    /**
     * Only the three-argument constructor clears this and stores spline; after the four-argument
     * constructor, spline stays null.
     */
    private boolean cached = true;
    public boolean inFrustum = true;

    public PathAnimation(Matrix4 transform, float speed, Path<Vector3> spline) {
        this.cached = false;
        this.transform = transform;
        this.spline = spline;
        this.speed = speed;
        this.speedPerMeter = speed / spline.approxLength(10);
    }

    public PathAnimation(Matrix4 transform, float speed, Path<Vector3> spline, int k) {
        this.transform = transform;
        translationPoints = makePointsFromSpline(spline, k);
        derivatives = makeDerivativesFromSpline(spline, k);
        // The tables hold k - 1 samples, so k becomes that count (100 requested gives 99), and
        // animateCached scales current by it.
        this.k = translationPoints.length;
        this.speed = speed;
        this.speedPerMeter = speed / spline.approxLength(10);
    }

    public void setLooped(boolean looped) {
        this.looped = looped;
    }

    private Vector3[] makePointsFromSpline(Path<Vector3> spline, int k) {
        // Samples are taken at i / (k - 1) for i up to k - 2, so the last entry lies just short of
        // the path's end, e.g. 98/99 for k = 100.
        Vector3[] points = new Vector3[k - 1];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vector3();
            spline.valueAt(points[i], (float) i / ((float) k - 1));
        }
        return points;
    }

    private Vector3[] makeDerivativesFromSpline(Path<Vector3> spline, int k) {
        Vector3[] derivatives = new Vector3[k - 1];
        for (int i = 0; i < derivatives.length; i++) {
            derivatives[i] = new Vector3();
            spline.derivativeAt(derivatives[i], (float) i / ((float) k - 1));
        }
        return derivatives;
    }

    public void animate(float deltaTime) {
        if (!looped) deltaTime = limitLoop(deltaTime);

        current += deltaTime * speedPerMeter;
        // The remainder keeps the sign, so a backward step from 0.02 by 0.05 gives -0.03, which
        // the next line lifts to 0.97.
        current %= 1.0f;
        if (current < 0.0f) current += 1.0f;

        if (cached) animateCached();
        else animateRealtime();
    }

    public void animateTo(float current) {
        this.current = current;

        if (cached) animateCached();
        else animateRealtime();
    }

    private float limitLoop(float deltaTime) {
        float tCandidate = current + deltaTime * speedPerMeter;
        // A step past either end stops at that end: the last parameter below 1, or 0.
        if (tCandidate >= 1.0f) {
            // The largest float below 1 is used rather than 1 because 1 would wrap back to 0 in
            // animate's remainder step.
            current = Math.nextAfter(1.0f, 0);
            deltaTime = 0;
        } else if (tCandidate < 0.0f) {
            current = 0;
            deltaTime = 0;
        }
        return deltaTime;
    }

    private void animateRealtime() {
        position = spline.valueAt(position, current);
        if (inFrustum) {
            derivative = spline.derivativeAt(derivative, current);
            derivative.nor();
        }
        setDirectionFromDerivative(transform, derivative);
    }

    private void animateCached() {
        // Interpolate two points
        float t = current * k;
        // With k = 99, current 0.5 gives t = 49.5 and blends entries 49 and 50 equally; from the
        // last entry, the blend runs toward entry 0, the path's start.
        Vector3 low = translationPoints[(int) t];
        Vector3 lowDerivative = derivatives[(int) t];
        Vector3 high;
        Vector3 highDerivative;
        if ((int) t + 1 < k) {
            high = translationPoints[(int) t + 1];
            highDerivative = derivatives[(int) t + 1];
        } else {
            high = translationPoints[0];
            highDerivative = derivatives[0];
        }
        t = t - (int) t;

        position.set(low.x + (high.x - low.x) * t, low.y + (high.y - low.y) * t, low.z + (high.z - low.z) * t);
        if (inFrustum) {
            derivative.set(lowDerivative.x + (highDerivative.x - lowDerivative.x) * t, lowDerivative.y + (highDerivative.y - lowDerivative.y) * t, lowDerivative.z + (highDerivative.z - lowDerivative.z) * t);
            derivative.nor();
        }

        setDirectionFromDerivative(transform, derivative);
    }

    protected void setDirectionFromDerivative(Matrix4 dst, Vector3 direction) {
        /* Set position without rotating */
        if (!this.inFrustum) {
            dst.setToTranslation(this.position);
            return;
        }

        // Halves the vertical slope, and flips its sign for leftward travel, before the basis is
        // built. direction is the derivative field itself and is recomputed on every in-frustum
        // step, so the halving never compounds.
        direction.y /= 2;

        if (direction.x < 0) {
            direction.y *= -1;
        }
        right.set(Vector3.Y).crs(direction).nor();
        up.set(right).crs(direction).nor();
        /* Build the basis from direction, up and right, then turn it 180 degrees around Z */
        dst.set(direction, up, right, this.position).rotate(Vector3.Z, 180);
    }

    /**
     * Both getters return null when the three-argument constructor was used.
     */
    public Vector3[] getTranslationPoints() {
        return translationPoints;
    }

    public Vector3[] getDerivatives() {
        return derivatives;
    }
}
