package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attributes;

/**
 * The combined environment and material attributes of the renderable a custom setter is called
 * for.
 */
public class CustomAttributes extends Attributes {
}
