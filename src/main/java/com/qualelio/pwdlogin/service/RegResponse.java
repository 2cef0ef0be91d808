/*
 * The callback that receives the result of registering a name or phone number.
 */
package com.qualelio.pwdlogin.service;

public interface RegResponse {
	/** The name and the password as typed, for the login that follows. */
	public void regSuc(String userName, String pwd);

	public void regFail(int errorCode, String errorInfo);
}
