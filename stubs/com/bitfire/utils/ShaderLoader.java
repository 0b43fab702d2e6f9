package com.bitfire.utils;

/**
 * Stand-in for the post-processing library's shader loader (not served by any registry): only the
 * base path that TerrainShadowManager sets.
 */
public class ShaderLoader {
    public static String BasePath = "";
}
