/*
 * Stand-in for Sina Weibo's SDK (com.weibo.sdk.android), which can't be had here. authorize signs in only with
 * what a run or test hands it in the system properties "weibo.access_token" and "weibo.expires_in" (seconds, 0
 * when not given): the sign-in page's answer reaches the listener later on the main thread, onComplete with those
 * two values, or onCancel when no token was handed (the user closed the page).
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {

	/**
	 * Ignores both arguments and gives a new Weibo on each call; the SDK keeps one instance that
	 * holds the key and URL.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final String token = System.getProperty("weibo.access_token");
		final String expiresIn = System.getProperty("weibo.expires_in", "0");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", expiresIn);
				listener.onComplete(values);
			}
		});
	}
}
