/*
 * Balloon preview type that inherits all of its behavior unchanged from BasePreview.
 */
package com.elrolia.wallpaper.balloon;

import com.elrolia.wallpaper.base.BasePreview;

public class Preview extends BasePreview {
}
