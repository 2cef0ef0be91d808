/*
 * Shows a loading dialog that cannot be cancelled, with the user name, while an automatic login
 * runs. It offers a switch-account image that cancels the auto-login task and replaces this dialog
 * with AccountSwitchDialog.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.QualelioLogin;

public class LoadingDialog extends Dialog implements View.OnClickListener  {

	private Activity activity = null;
	private ImageView accountSwitchImage = null;
	private String mUserName = null;

	/**
	 * The user name is only stored here and shown once onCreate fills in the text view.
	 */
	public LoadingDialog(Activity activity,String userName) {
		super(
				activity,
				Util.getResId(activity, "tm_account_dialog_theme", "style"));
		this.activity = activity;
		this.mUserName = userName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Util.getResId(this.activity,"tm_account_login_loading", "layout"));
		// The switch image is the only way out of this dialog; otherwise it stays until other code
		// dismisses it.
		this.setCancelable(false);
		accountSwitchImage = (ImageView)this.findViewById(Util.getResId(this.activity,"tm_account_switch", "id"));
		accountSwitchImage.setOnClickListener(this);
		TextView userNameTextView = (TextView)this.findViewById(Util.getResId(activity,"userNameTextView", "id"));
		userNameTextView.setText(mUserName);
	}
	public void onClick(View v) {
		// The tapped id is compared with the id resolved again by name, the same lookup that found
		// the image. The auto-login task is cancelled with interruption allowed before this dialog
		// is dismissed and the switch dialog is shown.
		if(v.getId() == Util.getResId(this.activity,"tm_account_switch", "id")){
			//停掉自动登录的后台线程
			QualelioLogin.getInstance().getmLoginManager().getmAutoLoginASynTask().cancel(true);
			//跳转到切换账号页面
			this.dismiss();
			AccountSwitchDialog accountSwitchDialog = new AccountSwitchDialog(activity);
			accountSwitchDialog.show();
		}
	}

}
