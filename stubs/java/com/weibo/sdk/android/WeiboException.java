/* Stand-in for Sina Weibo's SDK: an error answered by Weibo. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
