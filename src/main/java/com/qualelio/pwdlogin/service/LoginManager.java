/*
 * Signs a player in by name and password hash through command 1301. The login is posted with no
 * loading dialog. Its success stores the name, the hash and the remember flag in LoginRecordsData,
 * so that a later QualelioLogin.onAutoLogin can replay the stored hash with pwdIsHashed set to
 * true.
 */
package com.qualelio.pwdlogin.service;

import android.content.Context;
import android.os.AsyncTask;

import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.data.LoginRecordsData;

public class LoginManager {
	private LoginRecordsData mLoginRecordsData;
	/**
	 * Holds only the most recent login. Starting another login replaces it.
	 */
	private AsyncTask<Void, Object, String> mAutoLoginASynTask;

	public LoginManager(Context context) {
		mLoginRecordsData = new LoginRecordsData(context);
	}

	/**
	 * Signs in by name and the double MD5 of the password (pwd is that hash already when
	 * pwdIsHashed). Success keeps the record with its remember flag ("yes" or "no").
	 */
	public void doLogin(String user, String pwd, final String isRemember, boolean pwdIsHashed,
			final LoginResponse response) {
		// The name is trimmed but the password is not, so spaces in the password are hashed.
		final String userName = AccountPost.trim(user);
		int errorCode = 0;
		if (userName == null || "".equals(userName)) {
			errorCode = 3001;
		} else if (pwd == null || "".equals(pwd)) {
			errorCode = 4001;
		}
		if (errorCode != 0) {
			response.loginFail(errorCode, AccountPost.message(errorCode));
			return;
		}
		// The server and the saved record both use MD5(MD5(pwd)). This is why a replayed record
		// must skip hashing.
		final String pwdMd5 = pwdIsHashed ? pwd : Util.MD5(Util.MD5(pwd));
		mAutoLoginASynTask = new AccountPost(null, "1301") {
			@Override
			void onSuc(String json) {
				// A record is written only on success, so a failed login never changes the saved
				// records.
				mLoginRecordsData.addLoginRecord(userName, pwdMd5, isRemember);
				QualelioLogin.getInstance().setmIsRemember(isRemember);
				response.loginSuc(userName, Util.doJson(json, "userid"), Util.doJson(json, "session"));
			}

			@Override
			void onFail(int errorCode, String errorInfo) {
				response.loginFail(errorCode, errorInfo);
			}
		}.put("username", userName).put("pwd", pwdMd5).execute();
	}

	/** The running login, which the loading dialog cancels when the player switches account. */
	public AsyncTask<Void, Object, String> getmAutoLoginASynTask() {
		return mAutoLoginASynTask;
	}
}
