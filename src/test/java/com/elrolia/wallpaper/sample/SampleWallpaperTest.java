/*
 * Starts the sample wallpaper, waits for its assets, checks that it shows TestScene and that each
 * of five frames clears the screen once.
 */
package com.elrolia.wallpaper.sample;

import com.elrolia.wallpaper.base.WallpaperHost;
import com.elrolia.wallpaper.sample.scenes.TestScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SampleWallpaperTest {

    @Test
    public void sampleWallpaperStartsAndClearsTheScreenEveryFrame() {
        WallpaperHost host = WallpaperHost.start(AndroidLauncher.class, false);
        assertTrue(host.loadAssets());
        assertTrue(host.scene() instanceof TestScene);
        // Counting starts after loading, so five frames must give exactly five clears.
        host.gpu.reset();
        host.frames(5, 0.016f);
        assertEquals(5, host.gpu.count("glClear"));
        assertEquals(5, host.gpu.count("glClearColor"));
    }
}
