package com.elrolia.wallpaper.base;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import gpu.GlStandIn;

/**
 * Does the host's part for a wallpaper: starts its AndroidLauncher service as Android would,
 * attaches the engine, gives it a surface and the GPU stand-in, and draws frames the way the GL
 * thread would. Run alone it starts the wallpaper named by -Dwallpaper (balloon or sample) and
 * prints what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    public final GlStandIn gpu = new GlStandIn();
    public AndroidLiveWallpaperService service;
    public WallpaperService.Engine engine;
    public AndroidGraphics graphics;
    public Application app;
    public int frames;

    public static WallpaperHost start(Class<? extends AndroidLiveWallpaperService> launcher, boolean preview) {
        WallpaperHost host = new WallpaperHost();
        host.service = Robolectric.setupService(launcher);
        host.engine = host.service.onCreateEngine();
        try {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object theUnsafe = unsafe.get(null);
            Object wrapper = theUnsafe.getClass().getMethod("allocateInstance", Class.class).invoke(theUnsafe,
                    Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
            ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
            ReflectionHelpers.setField(host.engine, "mIWallpaperEngine", wrapper);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        host.engine.onSurfaceCreated(host.engine.getSurfaceHolder());
        return host.surface(host.service.getLiveWallpaper());
    }

    /**
     * Gives an application's graphics the GPU stand-in and a surface, which creates and sizes its
     * listener, as the GL thread does when the surface appears.
     */
    public WallpaperHost surface(Application app) {
        this.app = app;
        graphics = (AndroidGraphics) app.getGraphics();
        graphics.setGL20(gpu.gl);
        graphics.onSurfaceCreated(gpu.gl10(), null);
        graphics.onSurfaceChanged(gpu.gl10(), WIDTH, HEIGHT);
        return this;
    }

    /**
     * The wallpaper becomes visible, as the engine is told when the home screen shows.
     */
    public void resume() {
        ((AndroidLiveWallpaperService.AndroidWallpaperEngine) engine).onResume();
    }

    /**
     * A camera sized to the surface at the given place, looking at the origin.
     */
    public static PerspectiveCamera camera(float x, float y, float z) {
        PerspectiveCamera camera = new PerspectiveCamera(67, WIDTH, HEIGHT);
        camera.position.set(x, y, z);
        camera.lookAt(0, 0, 0);
        camera.update();
        return camera;
    }

    public BaseWallpaper wallpaper() {
        return (BaseWallpaper) app.getApplicationListener();
    }

    public Scene scene() {
        return wallpaper().scene;
    }

    /**
     * Draws one frame that seconds of wallpaper time after the previous one.
     */
    public void frame(float seconds) {
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "lastFrameTime", System.nanoTime() - (long) (seconds * 1e9));
        graphics.onDrawFrame(gpu.gl10());
        frames++;
    }

    public void frames(int count, float seconds) {
        for (int i = 0; i < count; i++) frame(seconds);
    }

    /**
     * Draws frames until the asset manager has finished, for ten seconds at the most.
     */
    public boolean loadAssets() {
        long end = System.currentTimeMillis() + 10000;
        frame(0.016f);
        while (wallpaper().loadingAssets && System.currentTimeMillis() < end) {
            SystemClock.sleep(5);
            frame(0.016f);
        }
        return !wallpaper().loadingAssets;
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger put down, moved in steps to the end point and lifted; each step is one frame.
     */
    public void swipe(float fromX, float fromY, float toX, float toY, int steps) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        frame(0.016f);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
            frame(0.016f);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        frame(0.016f);
    }

    @Test
    public void run() {
        boolean sample = "sample".equals(System.getProperty("wallpaper"));
        WallpaperHost host = start(sample ? com.elrolia.wallpaper.sample.AndroidLauncher.class
                : com.elrolia.wallpaper.balloon.AndroidLauncher.class, false);
        boolean loaded = host.loadAssets();
        int before = host.frames;
        host.gpu.reset();
        host.frames(180, 1 / 60f);
        System.out.println("wallpaper: " + (sample ? "sample" : "balloon") + ", " + WIDTH + "x" + HEIGHT);
        System.out.println("assets loaded: " + loaded + " after " + before + " frames");
        System.out.println("frames drawn: " + (host.frames - before) + " (3 s of wallpaper time)");
        System.out.println("GPU calls in those frames:");
        Map<String, Object> calls = new TreeMap<String, Object>(host.gpu.calls());
        for (Map.Entry<String, Object> call : calls.entrySet()) {
            System.out.println("  " + call.getKey() + ": " + call.getValue());
        }
    }
}
