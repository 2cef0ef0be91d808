/*
 * Stand-in for Tencent Weibo's SDK (com.tencent.weibo.sdk.android), which can't be had here: the values that the
 * sign-in page (Authorize) stores, and the SDK's settings, of which none are set here.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Util {

	public static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE);
	}

	public static String getSharePersistent(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static Properties getConfig() {
		return new Properties();
	}
}
