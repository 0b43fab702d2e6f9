package com.elrolia.wallpaper.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * Live wallpaper service shared by the wallpapers. It runs the wallpaper that the subclass builds
 * and passes every change of the "preferences" file to it on the render thread.
 */
public abstract class BaseAndroidLauncher extends AndroidLiveWallpaperService {
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public abstract BaseWallpaper buildWallpaper();

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();

        final BaseWallpaper wallpaper = buildWallpaper();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The scene is swiped, and the gyroscope can turn the camera.
        config.getTouchEventsForLiveWallpaper = true;
        config.useGyroscope = true;
        initialize(wallpaper, config);

        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                getLiveWallpaper().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        wallpaper.onSharedPreferenceChanged(key);
                    }
                });
            }
        };
        getSharedPreferences("preferences", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onDestroy() {
        if (preferenceChangeListener != null) {
            getSharedPreferences("preferences", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
        super.onDestroy();
    }
}
