/*
 * The callback that returns the outcome of an account server request.
 */
package com.qualelio.pwdlogin.common;

/**
 * Answer of an account request: 0 and a message on success, else the error code and its message.
 */
public interface CommonResponse {
	public void onResponse(int errorCode, String errorInfo);
}
