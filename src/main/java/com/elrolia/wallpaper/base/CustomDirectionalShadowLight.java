/*
 * Directional shadow light whose shadow map texture is given linear filtering for both
 * minification and magnification.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;

public class CustomDirectionalShadowLight extends DirectionalShadowLight {

    public CustomDirectionalShadowLight(int shadowMapWidth, int shadowMapHeight, float shadowViewportWidth,
            float shadowViewportHeight, float shadowNear, float shadowFar) {
        super(shadowMapWidth, shadowMapHeight, shadowViewportWidth, shadowViewportHeight, shadowNear, shadowFar);
        
        // Set after the super constructor so these filters apply to the texture descriptor used
        // for the shadow map.
        textureDesc.minFilter = Texture.TextureFilter.Linear;
        textureDesc.magFilter = Texture.TextureFilter.Linear;
    }


}
