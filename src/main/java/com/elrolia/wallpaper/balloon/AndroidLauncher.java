/*
 * Supplies the launcher base class with the balloon wallpaper by returning a new MainWallpaper.
 */
package com.elrolia.wallpaper.balloon;

import com.elrolia.wallpaper.base.BaseAndroidLauncher;
import com.elrolia.wallpaper.base.BaseWallpaper;

public class AndroidLauncher extends BaseAndroidLauncher{
	
	@Override
	public BaseWallpaper buildWallpaper() {
		return new MainWallpaper();
	}
}
