/*
 * Stand-in for Sina Weibo's SDK: posting a status with a picture. upload answers on its own thread from what it
 * was sent: a token that is missing or has run out, or an empty text, gets onError; a picture that can't be read
 * gets onIOException; otherwise onComplete with the posted status as JSON (its text and the picture's size).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusesAPI {
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Ignores lat and lon and sends nothing; the SDK posts the text, the picture and any given
	 * position to Weibo.
	 */
	public void upload(final String content, final String file, String lat, String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File picture = new File(file);
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onError(new WeiboException("expired_token"));
				} else if (content == null || content.length() == 0) {
					listener.onError(new WeiboException("empty text"));
				} else if (!picture.canRead()) {
					listener.onIOException(new FileNotFoundException(file));
				} else {
					listener.onComplete("{\"text\":" + JSONObject.quote(content) + ",\"pic_size\":" + picture.length() + "}");
				}
			}
		}).start();
	}
}
