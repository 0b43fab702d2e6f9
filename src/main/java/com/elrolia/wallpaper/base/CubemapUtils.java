package com.elrolia.wallpaper.base;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Cubemap;

public class CubemapUtils {
    /**
     * Face names in the order +X, -X, +Y, -Y, +Z, -Z.
     */
    public static final String[] FACE_NAMES_SHORT_DIR = {"rt", "lf", "up", "dn", "ft", "bk"};
    public static final String[] FACE_NAMES_NP = {"posx", "negx", "posy", "negy", "posz", "negz"};

    /**
     * Reads the six files prefix + face + extension, with the faces in the order above.
     */
    public static Cubemap createCubemap(FileHandleResolver resolver, String prefix, String extension, String[] faceNames) {
        return new Cubemap(
                resolver.resolve(prefix + faceNames[0] + extension),
                resolver.resolve(prefix + faceNames[1] + extension),
                resolver.resolve(prefix + faceNames[2] + extension),
                resolver.resolve(prefix + faceNames[3] + extension),
                resolver.resolve(prefix + faceNames[4] + extension),
                resolver.resolve(prefix + faceNames[5] + extension));
    }
}
