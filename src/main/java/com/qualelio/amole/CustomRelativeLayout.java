/*
 * A RelativeLayout whose static flags, shared by every instance and set from AndroidControl,
 * decide whether touches and the back key are swallowed. A forced flag consumes every touch. The
 * ordinary flag consumes touches only while the layout has child views, which are its overlays
 * such as EditTexts. The back key is swallowed only when its own flag is set and children exist.
 */
package com.qualelio.amole;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 自定义的ViewGroup
 *
 */
public class CustomRelativeLayout extends RelativeLayout
{
	/**
	 * Starts true, so touches on a layout with children are consumed until hideProgressDialog
	 * first clears the flag.
	 */
	public static boolean isInterceptTouch = true;
	public static boolean isForceInterceptTouch = false;
	public static boolean isForceInterceptBackKeyEvent = false;

	public CustomRelativeLayout(Context context)
	{
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The forced flag takes priority over isInterceptTouch.
		if(isForceInterceptTouch==true)
		{
			return true;
		}
		if(isInterceptTouch==false)
		{
			return super.onTouchEvent(event);
		}
		else
		{
			if(getChildCount()>0)
			{
				return true;
			}
			else
			{
				return super.onTouchEvent(event);
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (isForceInterceptBackKeyEvent) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (getChildCount() > 0) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
