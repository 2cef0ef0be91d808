/*
 * After registration, this dialog offers to bind a phone number. Asking VfcodeManager for a code
 * starts a 30-second countdown. A Timer thread posts each second to a Handler on the UI thread,
 * which updates the label and re-enables the code button when the count runs out. Binding through
 * BindPhoneManager, or choosing to bind later, stops the timer and sends the registered
 * credentials to a new LoginDialog's onLogin.
 */
package com.qualelio.pwdlogin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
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
 * 手机绑定对话框
 */
@SuppressLint("HandlerLeak")
public class BindPhoneAfterRegDialog extends Dialog implements View.OnClickListener{

	private RelativeLayout bindPhoneBtn;
	private RelativeLayout focusRL;
	private RelativeLayout bindlaterRL;
	private ImageView vfcodeImageView;
	private EditText vfcodeEditText;
	private TextView readSecondTextView;
	private TextView pwdProtectTip;
	private EditText phoneNumberET;
	
	/**
	 * False while a countdown runs, which blocks more code requests.
	 */
	private boolean vfcodeEnable = true;
	private Timer vfcodeTimer;
	/**
	 * Decremented on the Timer thread, and each value is sent to the handler as message.what.
	 */
	private int vfcodeTimes;
	private Activity activity;
	private String mUserName;
	/**
	 * Credentials from registration, used again for the login that follows binding or skipping.
	 */
	private String mPwd;
	
	public BindPhoneAfterRegDialog(Activity pactivity,String userName,String pwd){
		super(pactivity,Util.getResId(pactivity, "tm_account_dialog_theme", "style"));
		this.activity = pactivity;
		mUserName = userName;
		mPwd = pwd;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResId(activity, "tm_account_bind_afterreg", "layout"));
		this.setCancelable(false);
		bindPhoneBtn = (RelativeLayout) findViewById(Util.getResId(activity, "bindPhoneBtn", "id"));
		focusRL = (RelativeLayout) findViewById(Util.getResId(activity, "focusRL", "id"));
		bindlaterRL = (RelativeLayout) findViewById(Util.getResId(activity, "bindlaterRL", "id"));
		vfcodeImageView = (ImageView) findViewById(Util.getResId(activity, "vfcodeImageView", "id"));
		vfcodeEditText = (EditText) findViewById(Util.getResId(activity, "vfcodeEditText", "id"));
		readSecondTextView = (TextView) findViewById(Util.getResId(activity, "readSecondTextView", "id"));
		pwdProtectTip = (TextView) findViewById(Util.getResId(activity, "pwdProtectTip", "id"));
		phoneNumberET = (EditText) findViewById(Util.getResId(activity, "phoneNumberET", "id"));
		
		bindlaterRL.setOnClickListener(this);
		bindPhoneBtn.setOnClickListener(this);	
		vfcodeImageView.setOnClickListener(this);
		
		// Focus goes to a layout container instead of an edit field, so no text field is focused
		// when the dialog opens.
		focusRL.setFocusable(true);
		focusRL.setFocusableInTouchMode(true);
		focusRL.requestFocus();
		
		SpannableString s = new SpannableString("建议你设置密保，保护你的帐号安全");		
		// Characters 3 to 6 of the tip become a link. The LinkMovementMethod set below is needed
		// for taps on the link to register.
		s.setSpan(new URLSpan("http://account-center.example/"), 3,7 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pwdProtectTip.setText(s);
		pwdProtectTip.setMovementMethod(new LinkMovementMethod());		

		// The handler is created in onCreate on the UI thread, so handleMessage runs there and can
		// update the views that the timer thread cannot.
		vfcodeHandler = new Handler(){   
			@Override 
			public void handleMessage(Message msg) { 
					super.handleMessage(msg);
					// Positive counts show the seconds remaining in a smaller font. Zero or any
					// lower value stops the timer and restores the image, the flag and the label.
					if (msg.what > 0) {
						readSecondTextView.setText(msg.what+"秒后重新获取");
						readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}else {
						if(vfcodeTimer !=null){
							vfcodeTimer.cancel();
						}
						vfcodeImageView.setImageResource(Util.getResId(activity, "tm_account_vfcode", "drawable"));
						vfcodeEnable = true;
						readSecondTextView.setText("获取验证码");
						readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					}
			} 
		}; 
	}
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		
		if (vfcodeImageView.getId() == vId) {
			// Taps during a countdown are ignored.
			if (!vfcodeEnable) {
				return;
			}
			
			String phoneNumber = phoneNumberET.getText().toString();
			VfcodeManager vfcodeManager = new VfcodeManager();
			vfcodeManager.getVfcode(activity, GlobalVars.VfCodeType.bindPhone, phoneNumber, new CommonResponse() {
				
				@Override
				public void onResponse(int errorCode, String errorInfo) {
					if (errorCode == 0) {
						// In debug mode the test code is filled in and the field is locked.
						if (QualelioLogin.getInstance().isDebugMode()) {
							vfcodeEditText.setText(VfcodeManager.vfcode_test);
							vfcodeEditText.setEnabled(false);
						}
						// Any earlier timer is cancelled first, so two countdowns never post at
						// once.
						if(vfcodeTimer !=null){
							vfcodeTimer.cancel();
						}
						vfcodeTimer = new Timer();  
						vfcodeTimes = 30;
						vfcodeImageView.setImageResource(Util.getResId(activity, "tm_account_vfcode_unable", "drawable"));
						vfcodeEnable = false;
						vfcodeTimer.schedule(new TimerTask() {  
						    @Override  
						    public void run() {  
						        Message message = new Message();  
						        // The first tick comes after 10 ms and posts 30, then the count
						        // drops by one each second. After about 30 s it posts 0, and the
						        // handler restores the button. The next tick posts -1, cancels the
						        // timer and sends -1 anyway, which only runs the reset again.
						        message.what = vfcodeTimes--;
						        if(message.what<0||message.what>30){ 
						        	if(vfcodeTimer !=null){
						        		vfcodeTimer.cancel();
						        	}
						        }
						        vfcodeHandler.sendMessage(message);  
						    }  
						}, 10, 1000); 
										
					}else {
						Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
					}	
				}
			});
			
		}
		if(vId == bindPhoneBtn.getId()){
			
			String phoneNumber = phoneNumberET.getText().toString();
			String vfcode = vfcodeEditText.getText().toString();
			BindPhoneManager bindPhoneManager = new BindPhoneManager();
			bindPhoneManager.onBindPhone(activity, phoneNumber, vfcode, new CommonResponse() {
				
				@Override
				public void onResponse(int errorCode, String errorInfo) {
					// Only a zero errorCode closes the dialog, stops the countdown and logs in.
					// The toast below shows errorInfo in both cases.
					if (errorCode == 0) {//登录
						dismiss();
						if(vfcodeTimer !=null){
			        		vfcodeTimer.cancel();
			        	}
						LoginDialog loginDialog = new LoginDialog(activity);
						loginDialog.onLogin(mUserName, mPwd, "yes");
					}
					Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
							
				}
			});
		}
		// Skipping takes the same steps as a successful bind, just without the server call.
		if(vId == bindlaterRL.getId()){//为以后绑定，返回登录界面
			dismiss();
			if(vfcodeTimer !=null){
				vfcodeTimer.cancel();
			}
			LoginDialog loginDialog = new LoginDialog(activity);
			loginDialog.onLogin(mUserName, mPwd, "yes");
			
		}			
	} 	
	/**
	 * Assigned in onCreate. The timer that uses it starts only from onClick, which comes later.
	 */
	@SuppressLint("HandlerLeak")
    private Handler vfcodeHandler;
	
}
