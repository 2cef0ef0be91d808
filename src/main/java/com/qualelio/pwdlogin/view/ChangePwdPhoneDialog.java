/*
 * Resets the password using a phone number, a verification code and a new password, in a dialog
 * that cannot be cancelled. For accounts whose user name is a phone number, the number field is
 * filled in and locked. Tapping the code image asks VfcodeManager for a changePwd code. On success
 * a one-second Timer posts the remaining seconds to a Handler, which updates the label and, at
 * zero, stops the timer and re-enables the image. Submitting sends the three fields to
 * ChanagePwdPhoneManager, and success closes the dialog and stops the countdown.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.pwdlogin.common.CommonResponse;
import com.qualelio.pwdlogin.common.GlobalVars;
import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.ChanagePwdPhoneManager;
import com.qualelio.pwdlogin.service.QualelioLogin;
import com.qualelio.pwdlogin.service.VfcodeManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 用手机号修改密码
 */
public class ChangePwdPhoneDialog extends Dialog implements View.OnClickListener {

	private ImageView back = null;
	private EditText phoneNumberET = null;
	private EditText vfcodeEditText = null;
	private TextView readSecondTextView = null;
	private EditText pwdET = null;
	private RelativeLayout changepwdAndLogin = null;
	private ImageView vfcodeImageView = null;
	private Activity activity = null;
	private RelativeLayout focusRL = null;
	private Timer vfcodeTimer = null;
	/**
	 * Turns false when a code request succeeds and back to true only in the handler at zero, so
	 * taps on the code image are ignored during the countdown.
	 */
	private boolean vfcodeEnable = true;

	public ChangePwdPhoneDialog(Activity activity) {
		super(
				activity,
				Util.getResId(activity, "tm_account_dialog_theme", "style"));
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Util.getResId(activity,
				"tm_account_phone_changepwd", "layout"));
		// The back image is the exit path, and it cancels the timer before reopening
		// AccountManagerDialog.
		this.setCancelable(false);
		back = (ImageView) this.findViewById(Util.getResId(activity, "back",
				"id"));
		back.setOnClickListener(this);
		phoneNumberET = (EditText) this.findViewById(Util.getResId(activity,
				"phoneNumberET", "id"));
		// 如果是手机账号
		if (QualelioLogin.getInstance().getUserName().length() == 11
				&& Pattern.matches("[0-9]*", QualelioLogin.getInstance()
						.getUserName())) {
			// A length of 11 plus the digits-only pattern means exactly 11 digits: an 11-digit
			// name is filled in and locked, while a 10-digit name or one with a letter is not.
			// getUserName must not be null here, because length() is called on it.
			phoneNumberET.setText(QualelioLogin.getInstance()
					.getUserName());
			// 如果是手机号,设置为不能编辑
			phoneNumberET.setEnabled(false);
		}
		vfcodeImageView = (ImageView) this.findViewById(Util.getResId(activity,
				"vfcodeImageView", "id"));
		vfcodeImageView.setOnClickListener(this);
		readSecondTextView = (TextView) this.findViewById(Util.getResId(
				activity, "readSecondTextView", "id"));
		changepwdAndLogin = (RelativeLayout) this.findViewById(Util.getResId(
				activity, "changepwdAndLogin", "id"));
		changepwdAndLogin.setOnClickListener(this);
		vfcodeEditText = (EditText) this.findViewById(Util.getResId(activity,
				"vfcodeEditText", "id"));
		pwdET = (EditText) this.findViewById(Util.getResId(activity, "pwdET",
				"id"));
		focusRL = (RelativeLayout) this.findViewById(Util.getResId(activity,
				"focusRL", "id"));
		focusRL.setFocusable(true);
		focusRL.setFocusableInTouchMode(true);
		// Focus goes to a container so that no input field is focused when the dialog opens.
		focusRL.requestFocus();

		// Bound to the Looper of the thread running onCreate, so Timer ticks change the views
		// there. A positive what shows the seconds at 14dip. Zero or less cancels the timer,
		// restores the enabled drawable and flag, and resets the label at 16dip.
		vfcodeHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what > 0) {
					readSecondTextView.setText(msg.what + "秒后重新获取");
					readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							14);
				} else {
					if (vfcodeTimer != null) {
						vfcodeTimer.cancel();
					}
					vfcodeImageView.setImageResource(Util.getResId(activity,
							"tm_account_vfcode", "drawable"));
					vfcodeEnable = true;
					readSecondTextView.setText("获取验证码");
					readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							16);
				}
			}
		};
	}

	public void onClick(View v) {
		int vId = v.getId();
		if (vId == back.getId()) {
			this.dismiss();
			// Cancelling here stops ticks from reaching the closed dialog.
			if (vfcodeTimer != null) {
				vfcodeTimer.cancel();
			}
			// 进入管理页面
			AccountManagerDialog accountManagerDialog = new AccountManagerDialog(
					activity);
			accountManagerDialog.show();
		}
		// 获得验证码
		else if (vfcodeImageView.getId() == v.getId()) {
			// During the countdown the tap is dropped before any request is made.
			if (!vfcodeEnable) {
				return;
			}
			String phoneNumber = phoneNumberET.getText().toString();

			VfcodeManager vfcodeManager = new VfcodeManager();

			// The phone text, locked or typed, is sent as is with the changePwd code type.
			vfcodeManager.getVfcode(activity, GlobalVars.VfCodeType.changePwd,
					phoneNumber, new CommonResponse() {
						public void onResponse(int statusCode, String message) {
							if (statusCode == 0) {
								// 如果是调试模式，可以自动填充测试验证码
								if (QualelioLogin.getInstance().isDebugMode()) {
									// In debug mode the shared test code is filled in and its
									// field locked, so a submit uses it without typing.
									vfcodeEditText
											.setText(VfcodeManager.vfcode_test);
									vfcodeEditText.setEnabled(false);
								}
								// 验证码按钮倒数30秒生效
								if (vfcodeTimer != null) {
									// A cancelled java.util.Timer cannot be rescheduled, so the
									// old one is cancelled and a new one is made.
									vfcodeTimer.cancel();
								}
								vfcodeTimer = new Timer();
								// Here the task never cancels itself. The countdown ends only
								// through the handler at zero, the back image, or a successful
								// change.
								vfcodeTimes = 30;
								vfcodeImageView
										.setImageResource(Util.getResId(
												activity,
												"tm_account_vfcode_unable",
												"drawable"));
								vfcodeEnable = false;

								vfcodeTimer.schedule(new TimerTask() {
									public void run() {
										Message message = new Message();
										// Post-decrement: 30 is posted first, 10 ms after
										// scheduling, then 29 and onward each second, and the tick
										// that posts 0 about 30 seconds in ends the countdown.
										message.what = vfcodeTimes--;
										vfcodeHandler.sendMessage(message);
									}
								}, 10, 1000);

							} else {
								// Any non-zero status toasts the message and keeps the image
								// enabled.
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		} else if (changepwdAndLogin.getId() == v.getId()) {
			String phoneNumber = phoneNumberET.getText().toString();
			String vfcode = vfcodeEditText.getText().toString();
			// Number, code and new password are read at tap time; there is no confirmation field
			// in this dialog.
			String newPwd = pwdET.getText().toString();

			// 调修改密码的逻辑
			ChanagePwdPhoneManager chanagePwdPhoneManager = new ChanagePwdPhoneManager(
					activity);
			chanagePwdPhoneManager.changePwd(phoneNumber, vfcode, newPwd,
					new CommonResponse() {

						public void onResponse(int statusCode, String message) {
							if (statusCode == 0) {
								// On success the dialog closes and the countdown stops. The
								// message is toasted in both cases, so a failure keeps the input
								// in place.
								ChangePwdPhoneDialog.this.dismiss();
								if (vfcodeTimer != null) {
									vfcodeTimer.cancel();
								}
							}
							Toast.makeText(activity, message,
									Toast.LENGTH_SHORT).show();
						}

					});

		}
	}

	/**
	 * Assigned in onCreate, which must run before any tap can use it.
	 */
	private Handler vfcodeHandler = null;
	/**
	 * Remaining countdown seconds: set to 30 in the code callback and decremented on the Timer
	 * thread.
	 */
	private int vfcodeTimes = 0;
}
