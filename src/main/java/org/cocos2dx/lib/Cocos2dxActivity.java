/*
 * Builds the activity's view tree in onCreate. It creates a CustomRelativeLayout, adds a
 * Cocos2dxGLSurfaceView that fills it, and sets the layout as the content view. Subclasses can
 * reach both through the protected fields.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualelio.amole.CustomRelativeLayout;

/**
 * The game's activity: its content is a CustomRelativeLayout that holds the engine's GL view, filling the
 * window. The game places its own views (text fields) in that layout over the GL view.
 */
public class Cocos2dxActivity extends Activity {
	protected Cocos2dxGLSurfaceView mGLSurfaceView;
	protected CustomRelativeLayout mRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRelativeLayout = new CustomRelativeLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Added first, so any view added to the layout later draws on top of the GL view.
		mRelativeLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mRelativeLayout);
	}
}
