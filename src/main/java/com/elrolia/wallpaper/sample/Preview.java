/*
 * Uses BasePreview unchanged, adding no fields or overrides.
 */
package com.elrolia.wallpaper.sample;

import com.elrolia.wallpaper.base.BasePreview;

public class Preview extends BasePreview {

}
