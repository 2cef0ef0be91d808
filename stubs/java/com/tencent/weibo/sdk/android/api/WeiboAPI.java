/*
 * Stand-in for Tencent Weibo's API client. addPic answers from what it was sent: a post with a signed-in token, a
 * text and a picture is taken and answered with a ModelResult, anything else with null (no answer), on the main
 * thread.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Nothing goes over the network, unlike the real client; format, position, flags, resultClass
	 * and resultType are ignored.
	 */
	public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
			int syncflag, int compatibleflag, final HttpCallback callback, Class<?> resultClass, int resultType) {
		String token = account.getAccessToken();
		boolean taken = token != null && token.length() > 0 && content != null && content.length() > 0
				&& pic != null && !pic.isRecycled();
		final ModelResult result = taken ? new ModelResult() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
