/* Stand-in for Tencent Weibo's SDK: receives the answer to an API request on the main thread. */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
