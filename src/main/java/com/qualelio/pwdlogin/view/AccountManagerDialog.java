/*
 * Shows an account menu with rows for switching accounts, changing the password, binding a phone
 * and password protection, plus a back image. onClick opens the matching follow-up dialog.
 * Password change and phone binding choose the next dialog from the shape of the logged-in user
 * name and, for some names, two chained server queries. hasPwdSecurity runs first, and
 * hasBindPhone runs only when that query does not report code 0. Each query is a one-shot
 * AsyncTask that posts the user id with VfcodeManager.sessionId and hands a code back through a
 * CommonResponse on the UI thread.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.pwdlogin.common.CommonResponse;
import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.AccountManager;
import com.qualelio.pwdlogin.service.QualelioLogin;
import com.qualelio.pwdlogin.service.VfcodeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountManagerDialog extends Dialog implements android.view.View.OnClickListener {
	
	private RelativeLayout switchAccountRL;//账号切换
	private RelativeLayout changePwdRL;//修改密码
	private RelativeLayout bindPhoneRL;//绑定手机
	private RelativeLayout pwdProtectRL;//密码保护
	private ImageView accountManagerBackImage;

	/**
	 * The host activity; it is used for resource lookups, toasts and as the owner of every dialog
	 * opened from here.
	 */
	private Activity 	  activity;

	public AccountManagerDialog(Activity context) {
		// The style is looked up by name through Util.getResId, so the theme comes from the host
		// app's resources.
		super(context, Util.getResId(context, "tm_account_dialog_theme", "style"));
		this.activity = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResId(activity, "tm_account_manager", "layout"));
		
		// The back key cannot close the menu; only the back image or a row that dismisses it does.
		setCancelable(false);
		
		switchAccountRL = (RelativeLayout) this.findViewById(Util.getResId(activity, "switchAccountRL", "id"));
		changePwdRL = (RelativeLayout) this.findViewById(Util.getResId(activity, "changePwdRL", "id"));
		bindPhoneRL = (RelativeLayout) this.findViewById(Util.getResId(activity, "bindPhoneRL", "id"));
		pwdProtectRL = (RelativeLayout) this.findViewById(Util.getResId(activity, "pwdProtectRL", "id"));
		accountManagerBackImage = (ImageView) this.findViewById(Util.getResId(activity, "accountManagerBack", "id"));
		
		switchAccountRL.setOnClickListener(this);
		changePwdRL.setOnClickListener(this);
		bindPhoneRL.setOnClickListener(this);
		pwdProtectRL.setOnClickListener(this);
		accountManagerBackImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row is tested with its own if, and a click matches at most one view id.
		int viewId = v.getId();
		
		if (switchAccountRL.getId() == viewId) {//账号切换
			this.dismiss();
			AccountSwitchDialog switchDialog = new AccountSwitchDialog(activity);
			switchDialog.setmIsAccountManager(true);
			switchDialog.show();
		}
		
		if (pwdProtectRL.getId() == viewId) {//密保安全
			this.dismiss();
			AccountManager.accountManagerPageShow(activity, null, null);
		}
		
		if (changePwdRL.getId() == viewId) {//修改密码
			String userName = QualelioLogin.getInstance().getUserName();
			// An empty or null name means no one is logged in, so the menu stays open and only a
			// toast appears.
			if(userName == null || userName.length() <= 0) {
				Toast.makeText(activity, "还未登录，不能修改密码！", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The menu is dismissed before the branch is chosen, so in the query branch it is
			// already gone while the requests run.
			this.dismiss();
			
			// "13800000000" opens ChangePwdPhoneDialog. "user_01" runs the queries. "12345" (all
			// digits, not 11) or "a.b" (other characters) opens ChangePwdOtherDialog.
			if(userName.length() == 11 && Pattern.matches("[0-9]*", userName)){//手机修改密码
				ChangePwdPhoneDialog dialog = new ChangePwdPhoneDialog(activity);
				dialog.show();
			}else if(Pattern.matches("[a-zA-Z0-9_]*", userName) && !Pattern.matches("[0-9]*", userName)){
				hasPwdSecurity(new CommonResponse() {
					@Override
					public void onResponse(int errorCode, String data) {
						// Code 0 means the response's is_pro was "0"; codes 1, 1001 and 2001 all
						// fall through to the phone-binding query.
						if (errorCode == 0) {
							ChangePwdCustomDialog dialog = new ChangePwdCustomDialog(activity);
							dialog.show();
						}else {
							hasBindPhone(new CommonResponse() {
								@Override
								public void onResponse(int errorCode, String data) {
									// Only code 0 from hasBindPhone opens ChangePwdOtherDialog;
									// any other code opens ChangePwdPhoneDialog.
									if (errorCode == 0) {
										ChangePwdOtherDialog dialog = new ChangePwdOtherDialog(activity);
										dialog.show();
									}else {
										ChangePwdPhoneDialog dialog = new ChangePwdPhoneDialog(activity);
										dialog.show();
									}
								}
							});
						}
					}
				});
			}else{
				ChangePwdOtherDialog dialog = new ChangePwdOtherDialog(activity);
				dialog.show();
			}
		}
		
		if (bindPhoneRL.getId() == viewId) {//绑定手机
			String userName = QualelioLogin.getInstance().getUserName();
			if(userName == null || userName.length() <= 0) {
				Toast.makeText(activity, "请先登录账号，再来绑定！", Toast.LENGTH_LONG).show();
				return;
			}
			
			// An account whose name is an 11-digit number is refused here before any query runs.
			if(userName.length() == 11 && Pattern.matches("[0-9]*", userName)){
				Toast.makeText(activity, "用手机号注册的用户，不能再绑定其它手机号", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Unlike password change, the menu stays open during the queries and is dismissed only
			// in the branches that open a new dialog.
			hasPwdSecurity(new CommonResponse() {
				@Override
				public void onResponse(int errorCode, String data) {
					if(errorCode == 0){
						dismiss();
						BindPhoneDialog dialog = new BindPhoneDialog(activity);
						dialog.show();
					}else{
						hasBindPhone(new CommonResponse() {
							@Override
							public void onResponse(int errorCode, String data) {
								if(errorCode == 0){
									dismiss();
									BindPhoneOtherDialog dialog = new BindPhoneOtherDialog(activity);
									dialog.show();
								}else{
									Toast.makeText(activity, "您已经绑定了手机，不能重复绑定", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			});
		}
		
		if (accountManagerBackImage.getId() == viewId) {
			this.dismiss();
		}
		
	}
	
	//判断是否存在密保
	private void hasPwdSecurity(CommonResponse commonResponse){
		// A new task is created per call because an AsyncTask instance can be executed only once.
		AsyncTaskHasPwdSecurity asyncTaskHasPwdSecurity = new AsyncTaskHasPwdSecurity();
		asyncTaskHasPwdSecurity.execute(commonResponse);
	}
	//判断是否存在密保Task
	private class AsyncTaskHasPwdSecurity extends AsyncTask<CommonResponse, Object, String> {
		private CommonResponse commonResponse;
		@Override
		protected String doInBackground(CommonResponse... params) {
			// The callback is saved on the worker thread and used later in onPostExecute on the UI
			// thread.
			commonResponse = params[0];
			String ret = "";
			try {
				Map<String, String> postParamsMap = new HashMap<String, String>();
				postParamsMap.put("cmd", "1306");
				postParamsMap.put("userid", QualelioLogin.getInstance().getUserId());
				
				if (QualelioLogin.getInstance().isDebugMode()) {
					ret = Util.httpPost("http://203.0.113.10/httpd/index.php", postParamsMap, VfcodeManager.sessionId, "other");
				} else {
					ret = Util.httpPost("http://account.example/index.php", postParamsMap, VfcodeManager.sessionId, "other");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		protected void onPostExecute(String jsonCallback) {
			super.onPostExecute(jsonCallback);
			// "NET_ERROR" gives 1001, an empty result gives 2001, and result 0 gives 0 or 1 from
			// is_pro. Any other result only shows a toast and never calls the callback, so no
			// follow-up dialog opens.
			if ("NET_ERROR".equals(jsonCallback)) {
				commonResponse.onResponse(1001, "网络不给力，请再试一次");
			} else {
				String result = Util.doJson(jsonCallback, "result");
				if (!"".equals(result)) {
					int resultStatus = Integer.parseInt(result);
					if(resultStatus == 0){
						String has_pwd = Util.doJson(jsonCallback, "is_pro");
						if("0".equals(has_pwd)){
							commonResponse.onResponse(0, "没有密保");
						}else{
							commonResponse.onResponse(1, "有密保");
						}
					}else{
						Toast.makeText(activity, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}else{
					commonResponse.onResponse(2001, "系统错误");
				}
			}
		}
		
	}
	
	//判断是否存在绑手机
	private void hasBindPhone(CommonResponse commonResponse){
		AsyncTaskHasBindPhone asyncTaskHasBindPhone = new AsyncTaskHasBindPhone();
		asyncTaskHasBindPhone.execute(commonResponse);
	}
	//判断是否存在绑手机Task
	private class AsyncTaskHasBindPhone extends AsyncTask<CommonResponse, Object, String> {
		private CommonResponse commonResponse;
		@Override
		protected String doInBackground(CommonResponse... params) {
			commonResponse = params[0];
			String ret = "";
			try {
				Map<String, String> postParamsMap = new HashMap<String, String>();
				// Same request shape as the security query, with a different command and the same
				// session id.
				postParamsMap.put("cmd", "1311");
				postParamsMap.put("userid", QualelioLogin.getInstance().getUserId());
				
				if (QualelioLogin.getInstance().isDebugMode()) {
					ret = Util.httpPost("http://203.0.113.10/httpd/index.php", postParamsMap, VfcodeManager.sessionId, "other");
				} else {
					ret = Util.httpPost("http://account.example/index.php", postParamsMap, VfcodeManager.sessionId, "other");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		protected void onPostExecute(String jsonCallback) {
			super.onPostExecute(jsonCallback);
			if ("NET_ERROR".equals(jsonCallback)) {
				commonResponse.onResponse(1001, "网络不给力，请再试一次");
			} else {
				String result = Util.doJson(jsonCallback, "result");
				if (!"".equals(result)) {
					int resultStatus = Integer.parseInt(result);
					if(resultStatus == 0){
						// Reads the same is_pro field as the security query; "0" gives code 0, and
						// any other value, including a missing one, gives 1.
						String has_pwd = Util.doJson(jsonCallback, "is_pro");
						if("0".equals(has_pwd)){
							commonResponse.onResponse(0, "没有绑定手机");
						}else{
							commonResponse.onResponse(1, "绑定手机");
						}
					}else{
						Toast.makeText(activity, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}else{
					commonResponse.onResponse(2001, "系统错误");
				}
			}
		}
		
	}

}
