/*
 * Stand-in for Tencent Weibo's sign-in through its client app. No client app is installed here, so auth answers
 * the registered listener with onWeiBoNotInstalled.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static void auth(Context context, String extra) {
		if (listener != null) {
			listener.onWeiBoNotInstalled();
		}
	}
}
