/*
 * Stand-in for Tencent Weibo's sign-in page. It signs in only with what a run or test hands it in the system
 * properties "tencent.weibo.access_token" and "tencent.weibo.expires_in" (seconds, 0 when not given): it stores
 * them with the sign-in time (seconds) under ACCESS_TOKEN, EXPIRES_IN and AUTHORIZETIME, where Util reads them,
 * and closes. With no token handed it closes without signing in, as when the user backs out.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = System.getProperty("tencent.weibo.access_token");
		if (token != null) {
			Util.preferences(this).edit().putString("ACCESS_TOKEN", token)
					.putString("EXPIRES_IN", System.getProperty("tencent.weibo.expires_in", "0"))
					.putString("AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000)).commit();
		}
		finish();
	}
}
