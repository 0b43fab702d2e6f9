/*
 * Supplies the base launcher with the sample wallpaper, returning a new MainWallpaper whenever
 * buildWallpaper is called.
 */
package com.elrolia.wallpaper.sample;

import com.elrolia.wallpaper.base.BaseAndroidLauncher;
import com.elrolia.wallpaper.base.BaseWallpaper;

public class AndroidLauncher extends BaseAndroidLauncher {
    @Override
    public BaseWallpaper buildWallpaper() {
        return new MainWallpaper();
    }
}
