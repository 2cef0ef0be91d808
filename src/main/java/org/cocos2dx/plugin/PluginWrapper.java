/*
 * Keeps the game's context, a main-thread handler and the GL view in static fields shared by every
 * plugin. init must run before initPlugin, because plugins are built with the stored context.
 * runOnGLThread uses the GL view's queue once setGLSurfaceView has been called, and the main
 * handler before that.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Joins the plugins to the game: creates each plugin that native code names with the game's context,
 * and runs results for native code on the GL thread once the game has set its GL view, and on the
 * main thread before that.
 */
public class PluginWrapper {
	private static final String TAG = "PluginWrapper";
	protected static Context sContext = null;
	protected static GLSurfaceView sGLSurfaceView = null;
	protected static Handler sMainThreadHandler = null;

	public static void init(Context context) {
		sContext = context;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	/** Creates the plugin named as native code names it (org/cocos2dx/plugin/LoginQualelio) or with dots; null if it can't. */
	public static Object initPlugin(String className) {
		try {
			// Native code passes class names with slashes; turning them into dots makes them
			// loadable by Class.forName.
			Class<?> cls = Class.forName(className.replace('/', '.'));
			// Every plugin needs a public constructor taking a Context. An unknown class, a
			// missing constructor or one that throws all end in the catch and give null.
			return cls.getConstructor(Context.class).newInstance(sContext);
		} catch (Exception e) {
			Log.e(TAG, "Can't create plugin " + className, e);
			return null;
		}
	}

	/** The plugin's kind: the PluginType of the interface it implements, -1 if it has none. */
	public static int getPluginType(Object plugin) {
		try {
			// getField also finds public static fields inherited from interfaces, so a class
			// implementing InterfaceIAP yields 2 here; getInt(null) reads the static value.
			return plugin.getClass().getField("PluginType").getInt(null);
		} catch (Exception e) {
			return -1;
		}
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
			// Reached only when init was never called; r still runs on the main thread.
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
