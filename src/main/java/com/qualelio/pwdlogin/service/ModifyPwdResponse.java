/*
 * The callback that receives a password change result.
 */
package com.qualelio.pwdlogin.service;

public interface ModifyPwdResponse {
	public void modifySuc();

	public void modifyFail(int errCode, String errMsg);
}
