/*
 * Registers a phone number as an account through command 1304. The code from the earlier code
 * request goes in sesscode, and AccountPost sends that request's session cookie with it, so the
 * code request must come first.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;

public class PhoneRegManager {

	/** Registers the phone number as the account, with the code sent to it (the session of the code request). */
	public void onPhoneReg(Activity activity, String phoneNumber, String vfcode, final String pwd,
			final RegResponse response) {
		final String phone = AccountPost.trim(phoneNumber);
		vfcode = AccountPost.trim(vfcode);
		int errorCode = AccountPost.phoneValid(phone);
		// Errors are checked in a fixed order: the phone (5001 or 5002), then an empty code
		// (5003), then the password.
		if (errorCode == 0 && (vfcode == null || "".equals(vfcode))) {
			errorCode = 5003;
		} else if (errorCode == 0) {
			errorCode = AccountPost.pwdValid(pwd);
		}
		if (errorCode != 0) {
			response.regFail(errorCode, AccountPost.message(errorCode));
			return;
		}
		new AccountPost(activity, "1304") {
			@Override
			void onSuc(String json) {
				response.regSuc(phone, pwd);
			}

			@Override
			void onFail(int errorCode, String errorInfo) {
				response.regFail(errorCode, errorInfo);
			}
		}.put("phone", phone).put("sesscode", vfcode).put("pwd", pwd).put("pwd_type", "1").execute();
	}
}
