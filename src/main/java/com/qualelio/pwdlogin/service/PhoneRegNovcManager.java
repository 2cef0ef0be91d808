/*
 * Registers a phone number as an account through command 1312, with no code. It runs the phone
 * check and then the password check. Only when both pass does it post.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;

public class PhoneRegNovcManager {
	private Activity mActivity;

	public PhoneRegNovcManager(Activity activity) {
		mActivity = activity;
	}

	/** Registers the phone number as the account without a code. */
	public void doRegNovc(String phoneNumber, final String pwd, final RegResponse response) {
		final String phone = AccountPost.trim(phoneNumber);
		// The password is checked only when the phone is valid, so at most one error is reported.
		int errorCode = AccountPost.phoneValid(phone);
		if (errorCode == 0) {
			errorCode = AccountPost.pwdValid(pwd);
		}
		if (errorCode != 0) {
			response.regFail(errorCode, AccountPost.message(errorCode));
			return;
		}
		new AccountPost(mActivity, "1312") {
			@Override
			void onSuc(String json) {
				response.regSuc(phone, pwd);
			}

			@Override
			void onFail(int errorCode, String errorInfo) {
				response.regFail(errorCode, errorInfo);
			}
		}.put("phone", phone).put("pwd", pwd).put("pwd_type", "1").execute();
	}
}
