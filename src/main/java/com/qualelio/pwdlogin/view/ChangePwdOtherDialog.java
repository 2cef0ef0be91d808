/*
 * Shows an information dialog with back and OK, both of which close it and return to
 * AccountManagerDialog. It also has a link view that opens the computer version of the account
 * site through AccountManager, without closing this dialog.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.AccountManager;

/**
 * 修改密码其他手机的主页面
 */
public class ChangePwdOtherDialog extends Dialog implements View.OnClickListener {

	private ImageView back = null;
	private TextView accountWeb = null;
	private Button okBtn = null;
	private Activity activity = null;

	public ChangePwdOtherDialog(Activity activity) {
		super(
				activity,
				Util.getResId(activity, "tm_account_dialog_theme", "style"));
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Util
				.getResId(activity, "tm_account_changepwd_other", "layout"));
		back = (ImageView) this.findViewById(Util.getResId(activity, "back",
				"id"));
		// View ids come from Util.getResId by name, so the layout must provide back, okBtn and
		// accountWeb.
		back.setOnClickListener(this);
		okBtn = (Button) this.findViewById(Util.getResId(activity, "okBtn",
				"id"));
		okBtn.setOnClickListener(this);
		accountWeb = (TextView) this.findViewById(Util.getResId(activity,
				"accountWeb", "id"));
		accountWeb.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Back and OK share one path: this dialog is dismissed first, then a new account manager
		// dialog is shown.
		if (v.getId() == back.getId() || v.getId() == okBtn.getId()) {
			this.dismiss();
			// 进入管理页面
			AccountManagerDialog accountManagerDialog = new AccountManagerDialog(
					activity);
			accountManagerDialog.show();
		}
		// This is a separate check and it keeps the dialog open; both extra arguments are passed
		// as null.
		if (accountWeb.getId() == v.getId()) {
			// 跳转到电脑版网站
			AccountManager.accountManagerPageShowComputer(activity, null, null);
		}
	}
}
