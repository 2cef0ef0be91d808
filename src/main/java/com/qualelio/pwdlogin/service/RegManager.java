/*
 * Registers a name-and-password account through command 1302 once the local checks pass. On
 * success it stores the server's new userid in QualelioLogin, then passes the name and the typed
 * password to the response.
 */
package com.qualelio.pwdlogin.service;

import android.content.Context;

import com.qualelio.pwdlogin.common.Util;

import java.util.regex.Pattern;

public class RegManager {
	private Context mContext;

	public RegManager(Context context) {
		mContext = context;
	}

	/** Registers a name of 4 to 16 letters, digits or underscores, not all digits. */
	public void doReg(String user, final String pwd, String confirmPwd, final RegResponse response) {
		final String userName = AccountPost.trim(user);
		int errorCode = 0;
		if (userName == null || "".equals(userName)) {
			errorCode = 3001;
		} else if (userName.length() < 4 || userName.length() > 16 || !Pattern.matches("[a-zA-Z0-9_]*", userName)
				|| Pattern.matches("[0-9]*", userName)) {
			errorCode = 3002;
		} else if ((errorCode = AccountPost.pwdValid(pwd)) == 0 && !pwd.equals(confirmPwd)) {
			errorCode = 4004;
		}
		if (errorCode != 0) {
			response.regFail(errorCode, AccountPost.message(errorCode));
			return;
		}
		new AccountPost(mContext, "1302") {
			@Override
			void onSuc(String json) {
				// The phone binding that follows the registration posts the new account's id.
				QualelioLogin.getInstance().setUserId(Util.doJson(json, "userid"));
				response.regSuc(userName, pwd);
			}

			@Override
			void onFail(int errorCode, String errorInfo) {
				response.regFail(errorCode, errorInfo);
			}
		}.put("username", userName).put("pwd", pwd).put("pwd_type", "1").execute();
	}
}
