/*
 * Stand-in for the cocos2d-x engine's GL view; the engine is not rebuilt here. A GLSurfaceView with no renderer
 * whose queueEvent runs each event in order on one background thread, the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;

	private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// The game's view takes the focus back from its text fields.
		setFocusableInTouchMode(true);
		instance = this;
	}

	/** The view most recently created. */
	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	/**
	 * Events run on a plain daemon thread without a GL context here; cocos2d-x runs them on its
	 * renderer's GL thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		glThread.execute(r);
	}
}
