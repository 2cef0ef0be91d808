/* Stand-in for WeChat's SDK: a request to WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	/** Whether WeChat can take the request. */
	abstract boolean checkArgs();
}
