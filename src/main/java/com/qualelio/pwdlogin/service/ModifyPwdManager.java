/*
 * Changes a signed-in player's password through command 1305, showing the loading dialog on the
 * given activity. It checks the fields locally first. On success it saves the double-MD5 hash of
 * the new password in LoginRecordsData, so that auto-login keeps working.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;

import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.data.LoginRecordsData;

public class ModifyPwdManager {
	private Activity mActivity;

	public ModifyPwdManager(Activity activity) {
		mActivity = activity;
	}

	/** Changes the password given the old one; success keeps the new hash in the login record. */
	public void doModifyPwd(final String userName, String userId, String oldPwd, final String newPwd,
			String confirmPwd, final String isRemember, final ModifyPwdResponse response) {
		// The old password is only checked for being non-empty. The new one must pass pwdValid,
		// and only then is it compared with the confirmation.
		int errorCode = oldPwd == null || "".equals(oldPwd) ? 4001 : AccountPost.pwdValid(newPwd);
		if (errorCode == 0 && !newPwd.equals(confirmPwd)) {
			errorCode = 4004;
		}
		if (errorCode != 0) {
			response.modifyFail(errorCode, AccountPost.message(errorCode));
			return;
		}
		new AccountPost(mActivity, "1305") {
			@Override
			void onSuc(String json) {
				// Saves the same double hash that LoginManager would, so the saved record still
				// matches the server.
				new LoginRecordsData(mActivity).addLoginRecord(userName, Util.MD5(Util.MD5(newPwd)), isRemember);
				response.modifySuc();
			}

			@Override
			void onFail(int errorCode, String errorInfo) {
				response.modifyFail(errorCode, errorInfo);
			}
		}.put("userid", userId).put("oldpwd", Util.MD5(Util.MD5(oldPwd))).put("newpwd", newPwd).put("pwd_type", "1")
				.execute();
	}
}
