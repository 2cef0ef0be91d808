/*
 * Callback interface: one method for a reply, one for a failure.
 */
package com.qualelio.android.feedback.net;

/**
 * Gets the reply to one request sent through TransportSession.
 */
public interface ResponseHandler {
	void onFinish(BaseResponse response);

	void onFailed(BaseError error);
}
