/*
 * Shows a dialog that cannot be cancelled, where the logged-in user binds a phone number with a
 * verification code. onCreate fills in the user name and, when the device reports an 11-character
 * number, the phone field too. It also builds a Handler on the creating thread. Tapping the code
 * image asks VfcodeManager for a code. On success a Timer ticks once a second and posts the
 * remaining seconds to that Handler, which updates the countdown label and re-enables the image at
 * zero. The bind button sends number and code to BindPhoneManager, and both back and a successful
 * bind cancel the timer.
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
import com.qualelio.pwdlogin.service.BindPhoneManager;
import com.qualelio.pwdlogin.service.QualelioLogin;
import com.qualelio.pwdlogin.service.VfcodeManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号码
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener {

	private ImageView back = null;
	private RelativeLayout bindPhoneBtn = null;
	private ImageView vfcodeImageView = null;
	private EditText userNameET = null;
	private EditText vfcodeEditText = null;
	private TextView readSecondTextView = null;
	private Activity activity = null;
	private EditText phoneNumberET = null;
	private String phoneNumber = null;
	private Timer vfcodeTimer = null;
	private TextView titleFocus = null;
	/**
	 * Gate for the code image: it turns false when a code request succeeds and back to true only
	 * in the handler at zero, so taps during the countdown are ignored.
	 */
	private boolean vfcodeEnable = true;

	public BindPhoneDialog(Activity activity) {
		super(
				activity,
				Util.getResId(activity, "tm_account_dialog_theme", "style"));
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Util.getResId(this.activity,"tm_account_bind_phone", "layout"));
		// The back image is the only way out, and it also stops the timer and reopens
		// AccountManagerDialog.
		this.setCancelable(false);
		back = (ImageView) this.findViewById(Util.getResId(activity,"back", "id"));
		bindPhoneBtn = (RelativeLayout) this.findViewById(Util.getResId(activity,"bindPhoneBtn", "id"));
		vfcodeImageView = (ImageView) this.findViewById(Util.getResId(activity,"vfcodeImageView", "id"));
		userNameET = (EditText) this.findViewById(Util.getResId(activity,"userNameET", "id"));
		vfcodeEditText = (EditText) this.findViewById(Util.getResId(activity,"vfcodeEditText", "id"));
		readSecondTextView = (TextView) this.findViewById(Util.getResId(activity,"readSecondTextView", "id"));
		phoneNumberET = (EditText) this.findViewById(Util.getResId(activity,"phoneNumberET", "id"));
		userNameET.setText(QualelioLogin.getInstance().getUserName());
		phoneNumber = Util.getPhoneNumber(activity); 
		// Only a value of exactly 11 characters is filled in; null or any other length leaves the
		// field empty for typing.
		if(phoneNumber != null && phoneNumber.length() == 11){
			phoneNumberET.setText(phoneNumber);
		}
		back.setOnClickListener(this);
		bindPhoneBtn.setOnClickListener(this);
		vfcodeImageView.setOnClickListener(this);
		
		titleFocus = (TextView) this.findViewById(Util.getResId(activity,"titleFocus", "id"));
		titleFocus.setFocusable(true);
		titleFocus.setFocusableInTouchMode(true);
		// Focus goes to the title view so that no EditText is focused when the dialog opens.
		titleFocus.requestFocus();
		
		// A no-argument Handler binds to the Looper of the thread running onCreate, so messages
		// posted from the Timer thread change the views there. The value of what is the remaining
		// seconds: a positive value shows the countdown text at 14dip, while zero or less cancels
		// the timer, restores the enabled drawable and flag, and resets the label at 16dip.
		vfcodeHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what > 0){
					readSecondTextView.setText(msg.what+"秒后重新获取");
					readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}else{
					if(vfcodeTimer != null){
						vfcodeTimer.cancel();
					}
					vfcodeImageView.setImageResource(Util.getResId(activity,"tm_account_vfcode", "drawable"));
					vfcodeEnable = true;
					readSecondTextView.setText("获取验证码");
					readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
			}
		};
		
	}

	public void onClick(View v) {
		int vId = v.getId();
		if (vId == back.getId()) {
			this.dismiss();
			// The timer is cancelled so that no further ticks reach the views of the closed
			// dialog.
			if(vfcodeTimer != null){
				vfcodeTimer.cancel();
			}
			// 进入管理页面
			AccountManagerDialog accountManagerDialog = new AccountManagerDialog(
					activity);
			accountManagerDialog.show();
		} else if (vfcodeImageView.getId() == vId) {
			if(!vfcodeEnable){
				return;
			}
			// The field text is passed unchanged to VfcodeManager, tagged with the bindPhone code
			// type.
			String phoneNumber = phoneNumberET.getText().toString();

			VfcodeManager vfcodeManager = new VfcodeManager();

			vfcodeManager.getVfcode(activity, GlobalVars.VfCodeType.bindPhone,
					phoneNumber, new CommonResponse() {
						public void onResponse(int statusCode, String message) {
							// Status 0 means the code was sent. Any other status toasts the
							// returned message and leaves the image enabled.
							if (statusCode == 0) {
								// 如果是调试模式，可以自动填充测试验证码
								if (QualelioLogin.getInstance().isDebugMode()) {
									vfcodeEditText
											.setText(VfcodeManager.vfcode_test);
									vfcodeEditText.setEnabled(false);
								}
								// 验证码按钮倒数30秒生效
								if(vfcodeTimer != null){
									// A cancelled java.util.Timer cannot be scheduled again, so
									// any previous timer is cancelled and a new one is made.
									vfcodeTimer.cancel();
								}
								vfcodeTimer = new Timer();
								// Worked example: the task posts vfcodeTimes and then decrements
								// it. The first tick, 10 ms after scheduling, posts 30, and later
								// ticks post 29, 28 and so on one second apart. The tick that
								// posts 0, about 30 seconds in, makes the handler re-enable the
								// image.
								vfcodeTimes = 30;
								vfcodeImageView.setImageResource(Util.getResId(activity,
										"tm_account_vfcode_unable", "drawable"));
								vfcodeEnable = false;
								
								vfcodeTimer.schedule(new TimerTask(){
									public void run(){
										Message message = new Message();
										message.what = vfcodeTimes--;
										// This stop runs on the timer thread for any value outside
										// 0 to 30, but the message is still posted, and the
										// handler treats a negative value like zero.
										if(message.what < 0 || message.what > 30){
											if(vfcodeTimer != null){
												vfcodeTimer.cancel();
											}
										}
										vfcodeHandler.sendMessage(message);
									}
								}, 10, 1000);
								
							} else {
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		}
		if (vId == bindPhoneBtn.getId()) {
			String phoneNumber = phoneNumberET.getText().toString();
			// Number and code are read at tap time and sent to BindPhoneManager.
			String vfcode = vfcodeEditText.getText().toString();
			BindPhoneManager bindPhoneManager = new BindPhoneManager();
			bindPhoneManager.onBindPhone(activity, phoneNumber, vfcode, new CommonResponse(){
				public void onResponse(int statusCode, String message) {
					// On success the dialog closes and the countdown stops. The returned message
					// is toasted in every case, so a failure keeps the dialog open with its input.
					if(statusCode == 0){
						BindPhoneDialog.this.dismiss();
						if(vfcodeTimer != null){
							vfcodeTimer.cancel();
						}
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Assigned in onCreate, which must run before any click can use it.
	 */
	private Handler vfcodeHandler = null;
	/**
	 * Remaining countdown seconds: set to 30 in the code callback and decremented on the Timer
	 * thread.
	 */
	private int vfcodeTimes = 0;
}
