package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's GL binding (the framework class is native and cannot run on a JVM):
 * empty, since the stand-in EGL gives no context to draw with. The host hands the backend
 * gpu.GlStandIn instead.
 */
public class GLImpl implements GL {
}
