/*
 * The callback that receives a login's result.
 */
package com.qualelio.pwdlogin.service;

public interface LoginResponse {
	public void loginSuc(String userName, String userId, String session);

	public void loginFail(int errorCode, String errorInfo);
}
