package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Joins the plugins to the game: results for native code run on the GL thread once the game has
 * set its GL view, and on the main thread before that.
 */
public class PluginWrapper {
	protected static GLSurfaceView sGLSurfaceView = null;
	protected static Handler sMainThreadHandler = null;

	public static void init(Context context) {
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static void setGLSurfaceView(GLSurfaceView value) {
		sGLSurfaceView = value;
	}

	public static void runOnGLThread(Runnable r) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else if (sMainThreadHandler != null) {
			sMainThreadHandler.post(r);
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
