package com.elrolia.wallpaper.base;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: opens the system's live wallpaper preview for the AndroidLauncher of the
 * subclass's package, then closes.
 */
public class BasePreview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, getClass().getPackage().getName() + ".AndroidLauncher"));
        startActivity(intent);
        finish();
    }
}
