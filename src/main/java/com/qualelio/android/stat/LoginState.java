/*
 * Turns a login event into a GET request to the stats logger and sends it without using the reply.
 * logcat builds the URL with makeRequest and hands it to sendLoginLog.
 */
package com.qualelio.android.stat;

import android.util.Log;

import com.qualelio.android.pay.Constant;
import com.qualelio.android.pay.HttpClient;

import org.json.JSONObject;

public class LoginState implements InterfaceStat {
	private static String TAG = "LoginLog";

	private boolean isDebug = true;

	@Override
	public void logcat(Integer sstId, String appName, String GameId, String uid) {
		String request = makeRequest(sstId, appName, GameId, uid);
		sendLoginLog(request);
	}

	private String makeRequest(Integer sstId, String appName, String GameId,
			String uid) {
		StringBuilder stringBuilder = new StringBuilder();
		// item is the label mapped from the state id. If no label exists it is null, and string
		// concatenation writes it as the text null.
		String item = Constant.QUALELIO_LOGIN_SSTID.get(sstId);
		if (item != null && item.length() == 0) {
		}
		stringBuilder.append("http://stats.example/weblogger.php?gameid="
				+ GameId);
		if (isDebug) {
			stringBuilder
					.append("&stid=登陆数据测试(Game[1.4.0]Sdk[1.0])");
		} else {
			stringBuilder
					.append("&stid=登陆数据线上(Game[1.4.0]Sdk[1.0])");
		}
		// An empty appName sends item as sstid. Any other appName, null included, sends the label
		// looked up by appName as sstid and adds item as a separate parameter.
		if ("".equals(appName)) {
			stringBuilder.append("&sstid=" + item);
			stringBuilder.append("&uid=" + uid);
		} else {
			stringBuilder.append("&sstid="
					+ Constant.QUALELIO_LOGIN_SSTID.get(appName));
			stringBuilder.append("&uid=" + uid);
			stringBuilder.append("&item=" + item);
		}
		Log.v(TAG, stringBuilder.toString());
		return stringBuilder.toString();
	}

	private void sendLoginLog(String request) {
		if (request == null || request.length() == 0) {
			return;
		}
		HttpClient.get(request,
				new HttpClient.JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {

					}

					@Override
					public void onFailure(Throwable error, JSONObject errorResponse) {

					}
				});
	}

}
