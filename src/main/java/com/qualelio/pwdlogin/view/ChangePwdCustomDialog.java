/*
 * Lets the user change the password by typing the old one and the new one twice. The three fields
 * are read when the change button is tapped. They are handed to ModifyPwdManager together with the
 * current user name, user id and remember flag from the QualelioLogin singleton. The manager
 * answers through modifySuc or modifyFail, and back returns to AccountManagerDialog.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.ModifyPwdManager;
import com.qualelio.pwdlogin.service.ModifyPwdResponse;
import com.qualelio.pwdlogin.service.QualelioLogin;

/**
 * 修改密码的主界面
 */
public class ChangePwdCustomDialog extends Dialog implements View.OnClickListener {

	private EditText oldPwdEditText = null;
	private EditText newPwdEditText = null;
	private EditText confirmPwdEditText = null;
	private ImageView backImageView = null;
	private RelativeLayout changepwdAndLogin = null;
	private RelativeLayout focusRL = null;
	private Activity activity = null;

	public ChangePwdCustomDialog(Activity activity) {
		super(
				activity,
				Util.getResId(activity, "tm_account_dialog_theme", "style"));
		this.activity = activity;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name and type at runtime, so these exact names must
		// exist in the application's resources.
		this.setContentView(Util.getResId(this.activity,
				"tm_account_changepwd_custom", "layout"));
		oldPwdEditText = (EditText) this.findViewById(Util.getResId(activity,
				"oldPwdEditText", "id"));
		newPwdEditText = (EditText) this.findViewById(Util.getResId(activity,
				"newPwdEditText", "id"));
		confirmPwdEditText = (EditText) this.findViewById(Util.getResId(
				activity, "confirmPwdEditText", "id"));
		backImageView = (ImageView) this.findViewById(Util.getResId(activity,
				"back", "id"));
		backImageView.setOnClickListener(this);
		changepwdAndLogin = (RelativeLayout) this.findViewById(Util.getResId(
				activity, "changepwdAndLogin", "id"));
		changepwdAndLogin.setOnClickListener(this);
		focusRL = (RelativeLayout) this.findViewById(Util.getResId(activity,
				"focusRL", "id"));
		// Focus moves to a plain container so that no password field is focused when the dialog
		// opens.
		focusRL.setFocusable(true);
		focusRL.setFocusableInTouchMode(true);
		focusRL.requestFocus();
	}

	public void onClick(View v) {
		// This dialog does not call setCancelable(false), so it can also be closed without the
		// account manager being reopened.
		if (v.getId() == backImageView.getId()) {
			this.dismiss();
			// 进入管理页面
			AccountManagerDialog accountManagerDialog = new AccountManagerDialog(
					activity);
			accountManagerDialog.show();
		}
		if (v.getId() == changepwdAndLogin.getId()) {
			String oldPwd = oldPwdEditText.getText().toString();
			String newPwd = newPwdEditText.getText().toString();
			// All three values go to ModifyPwdManager as typed, including the confirmation; this
			// dialog makes no comparison of its own.
			String confirmPwd = confirmPwdEditText.getText().toString();

			// 去调修改密码的逻辑
			ModifyPwdManager modifyPwdManager = new ModifyPwdManager(activity);
			modifyPwdManager.doModifyPwd(QualelioLogin.getInstance()
					.getUserName(), QualelioLogin.getInstance().getUserId(),
					oldPwd, newPwd, confirmPwd, QualelioLogin
							.getInstance().getmIsRemember(),
					new ModifyPwdResponse() {

						// Success closes the dialog without reopening the account manager and
						// shows a fixed toast.
						public void modifySuc() {
							// 修改成功
							ChangePwdCustomDialog.this.dismiss();
							Toast.makeText(activity,
									"修改成功",
									Toast.LENGTH_SHORT).show();
						}

						// On failure the dialog and its fields stay as they are, so the user can
						// correct the input; only errMsg is shown.
						public void modifyFail(int errCode, String errMsg) {
							Toast.makeText(activity,
									errMsg, Toast.LENGTH_SHORT).show();
						}

					});
		}
	}
}
