/*
 * Packs wave parameters for a material into two 4x4 matrices, addressed through libGDX's
 * column-major Matrix4 indices. In each matrix the upper-left 3x3 holds amplitudes, one column per
 * axis. Column 3 holds densities in startPositions and speeds in endPositions. Row 3 holds sizes
 * in startPositions and offsets in endPositions. The setters write straight into val, and hashCode
 * and compareTo read every stored value.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Matrix4;

import java.util.Arrays;

public class WaveAttribute extends Attribute {
    public final static String Alias = "wave";
    public final static long Type = register(Alias);

    public static final boolean is (final long mask) {
        return (mask & Type) == mask;
    }

    /**
     * The literal fills val in column-major order, so each printed row is a column. The defaults
     * give a Y amplitude start of (-50, 0, 0), a size of (0, 0.004, 0) and densities of (1, 4, 1);
     * the X and Z amplitudes are 0.
     */
    public Matrix4 startPositions = new Matrix4(new float[] {
            0, 0,       0,      0,
            -50, 0,     0,      0.004f,
            0, 0,       0,      0,
            1, 4,       1,      0
    });

    /**
     * Read the same way, the defaults give a Y amplitude end of (5, 0, 0), speeds of (1, 1, 1) and
     * offsets of (0, 0, 0); the X and Z amplitudes are 0.
     */
    public Matrix4 endPositions = new Matrix4( new float[] {
            0, 0,  0,      0,
            5, 0,  0,      0,
            0, 0,  0,      0,
            1, 1,  1,      0
    });

    public WaveAttribute (final long _type) {
        super(_type);
    }

    /**
     * Copies the values of both matrices into this instance's own matrices, so later changes to
     * the arguments do not reach this attribute; copy relies on this.
     */
    public WaveAttribute(final long _type, final Matrix4 startAmplitudesAndDensities, final Matrix4 endAmplitudesAndSpeeds) {
        super(_type);
        this.startPositions.set(startAmplitudesAndDensities);
        this.endPositions.set(endAmplitudesAndSpeeds);
    }

    public void setWaveSize(float sizeX, float sizeY, float sizeZ) {
        this.startPositions.val[Matrix4.M30] = sizeX;
        this.startPositions.val[Matrix4.M31] = sizeY;
        this.startPositions.val[Matrix4.M32] = sizeZ;
    }

    public void setWaveSpeeds(float speedX, float speedY, float speedZ) {
        this.endPositions.val[Matrix4.M03] = speedX;
        this.endPositions.val[Matrix4.M13] = speedY;
        this.endPositions.val[Matrix4.M23] = speedZ;
    }

    /**
     * The first three values go to column 0 of startPositions and the last three to column 0 of
     * endPositions. The Y and Z versions below do the same for columns 1 and 2.
     */
    public void setWaveAmplitudeX(float amp1x, float amp1y, float amp1z, float amp2x, float amp2y, float amp2z) {
        this.startPositions.val[Matrix4.M00] = amp1x;
        this.startPositions.val[Matrix4.M10] = amp1y;
        this.startPositions.val[Matrix4.M20] = amp1z;
        this.endPositions.val[Matrix4.M00] = amp2x;
        this.endPositions.val[Matrix4.M10] = amp2y;
        this.endPositions.val[Matrix4.M20] = amp2z;
    }

    public void setWaveAmplitudeY(float amp1x, float amp1y, float amp1z, float amp2x, float amp2y, float amp2z) {
        this.startPositions.val[Matrix4.M01] = amp1x;
        this.startPositions.val[Matrix4.M11] = amp1y;
        this.startPositions.val[Matrix4.M21] = amp1z;
        this.endPositions.val[Matrix4.M01] = amp2x;
        this.endPositions.val[Matrix4.M11] = amp2y;
        this.endPositions.val[Matrix4.M21] = amp2z;
    }

    public void setWaveAmplitudeZ(float amp1x, float amp1y, float amp1z, float amp2x, float amp2y, float amp2z) {
        this.startPositions.val[Matrix4.M02] = amp1x;
        this.startPositions.val[Matrix4.M12] = amp1y;
        this.startPositions.val[Matrix4.M22] = amp1z;
        this.endPositions.val[Matrix4.M02] = amp2x;
        this.endPositions.val[Matrix4.M12] = amp2y;
        this.endPositions.val[Matrix4.M22] = amp2z;
    }

    public void setWaveDensities(float densityX, float densityY, float densityZ) {
        this.startPositions.val[Matrix4.M03] = densityX;
        this.startPositions.val[Matrix4.M13] = densityY;
        this.startPositions.val[Matrix4.M23] = densityZ;
    }

    public void setWaveOffsets(float offsetX, float offsetY, float offsetZ) {
        this.endPositions.val[Matrix4.M30] = offsetX;
        this.endPositions.val[Matrix4.M31] = offsetY;
        this.endPositions.val[Matrix4.M32] = offsetZ;
    }

    @Override
    public WaveAttribute copy () {
        return new WaveAttribute(Type, startPositions, endPositions);
    }

    @Override
    public int hashCode () {
        // The hash mixes in all 32 matrix values, so it depends on every stored parameter, not
        // just the type.
        return 1234 * super.hashCode() + Arrays.hashCode(startPositions.val) + Arrays.hashCode(endPositions.val);
    }

    /**
     * Orders by type first. For two waves it compares the array hashes of startPositions, then of
     * endPositions, returning the other's hash minus this one's, and returns 0 only when both
     * pairs of hashes match. An attribute of the same type must be a WaveAttribute, or the cast
     * throws ClassCastException.
     */
    @Override
    public int compareTo (Attribute o) {
        if (type != o.type) return (int)(type - o.type);
        WaveAttribute rhsWave = (WaveAttribute) o;
        if (Arrays.hashCode(rhsWave.startPositions.val) != Arrays.hashCode(this.startPositions.val)) return Arrays.hashCode(rhsWave.startPositions.val) - Arrays.hashCode(this.startPositions.val);
        if (Arrays.hashCode(rhsWave.endPositions.val) != Arrays.hashCode(this.endPositions.val)) return Arrays.hashCode(rhsWave.endPositions.val) - Arrays.hashCode(this.endPositions.val);
        return 0;
    }
}
