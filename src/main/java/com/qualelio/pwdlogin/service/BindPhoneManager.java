/*
 * Binds a phone number to the current user. onBindPhone trims and checks the phone number and
 * verification code on the calling thread. It reports any local error straight to the
 * CommonResponse; otherwise it starts an AsyncTask that posts command 1309 to the account server.
 * The task shows a progress dialog before the request and posts on a background thread. Back on
 * the UI thread, it dismisses the dialog and maps the server's "result" code to a code and message
 * for the same callback. The activity, callback and dialog are fields shared by the manager and
 * its inner task.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.qualelio.pwdlogin.common.CommonResponse;
import com.qualelio.pwdlogin.common.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BindPhoneManager {
	private Activity mContext;
	public  String mPhoneNumber;
	public  String mVfcode;
	private ProgressDialog mProgressDialog;
	private CommonResponse mCommonResponse;
	
	public void onBindPhone(Activity activity, String phoneNumber, String vfcode, CommonResponse commonResponse){
		this.mContext = activity;
		this.mCommonResponse = commonResponse;
		
		//验证手机号，验证码
		mPhoneNumber = phoneNumber;
		// Trimming only non-empty input keeps null as null, so fieldsValid reports it instead of
		// throwing; "   " trims to "" and gives 5001.
		if(phoneNumber != null && !"".equals(phoneNumber)){
			mPhoneNumber = phoneNumber.trim();
		}
		mVfcode = vfcode;
		if(vfcode != null && !"".equals(vfcode)){
			mVfcode = vfcode.trim();
		}
		
		// A result of 0 means both fields passed. Any other code is reported once, and the method
		// returns without touching the network.
		int errorCode = fieldsValid(mPhoneNumber, mVfcode);
		switch (errorCode) {
		case 5001:
			commonResponse.onResponse(5001, "请输入手机号");
			return;
		case 5002:
			commonResponse.onResponse(5002, "请输入正确的手机号码");
			return;
		case 5003:
			commonResponse.onResponse(5003, "请输入验证码");
			return;
			default:
				break;
		}
		//访问服务器
		new AsynBindPhone().execute(mPhoneNumber, mVfcode);
	}

	/**
	 * Checks run in order: phone present, then exactly 11 ASCII digits, then code present. For
	 * example, "1234567890" (10 digits) gives 5002 even with an empty code, because the code is
	 * only checked once the phone passes.
	 */
	private int fieldsValid(String phoneNumber, String vfcode) {
		int errorCode = 0;
		if(phoneNumber == null || "".equals(phoneNumber)){
			errorCode = 5001;//请输入手机号
		}else if(phoneNumber.length() == 11 && Pattern.matches("[0-9]*", phoneNumber)){
			if(vfcode == null || "".equals(vfcode)){
				errorCode = 5003;//"请输入验证码"
			}
		}else{
			errorCode = 5002;//请输入正确的手机号码
		}
		return errorCode;
	}
	
	private class AsynBindPhone extends AsyncTask<String, Object, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is created
			// and shown there.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				Map<String, String> postParams = new HashMap<String, String>();
				// The code travels as sesscode, the user id comes from the QualelioLogin
				// singleton, and VfcodeManager.sessionId is passed alongside to httpPost.
				postParams.put("cmd", "1309");
				postParams.put("phone", params[0]);
				postParams.put("sesscode",params[1]);
				postParams.put("userid", QualelioLogin.getInstance().getUserId());
				
				// In debug mode the typed code is overwritten with VfcodeManager.vfcode_test and
				// the post goes to a different server address.
				if (QualelioLogin.getInstance().isDebugMode()) {
    				postParams.put("sesscode", VfcodeManager.vfcode_test);
					result = Util.httpPost("http://10.1.1.27/ammy_project/httpd/index.php",
							postParams, VfcodeManager.sessionId, "other");
				} else {
					result = Util.httpPost("http://account-httpd.portal.example/index.php",
							postParams, VfcodeManager.sessionId, "other");
				}
			} catch (Exception e) {
				// Any exception leaves result as the empty string.
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The exact string NET_ERROR is reported to the caller as code 1001.
			if("NET_ERROR".equals(result)){
				mCommonResponse.onResponse(1001, "网络不给力，请再试一次");
			} else {
				// "{"result":0}"
				String errorCodeString = Util.doJson(result, "result");
				// An empty value from doJson skips parsing and is reported as 2001.
				if(!"".equals(errorCodeString)) {
					int errorCode = Integer.parseInt(errorCodeString);
					
					// Server codes are turned into the callback's own codes. For example, 4048
					// reaches the caller as 5005, both 4011 and 4012 become 4008 with different
					// messages, and any code not listed becomes 2001.
					switch (errorCode) {
					case 0:
						mCommonResponse.onResponse(0, "绑定成功");
						break;
					case 4011:
						mCommonResponse.onResponse(4008, "密码不符合规范或太简单");
						break;
					case 4012:
						mCommonResponse.onResponse(4008, "验证码错误");
						break;
					case 10009:
						mCommonResponse.onResponse(4009, "验证码错误");
						break;
					case 4048:
						mCommonResponse.onResponse(5005, "手机号已经存在，不能用于绑定");
						break;
						
					case 4049:
						mCommonResponse.onResponse(5007, "手机号错误");
						break;
					case 4052:
						mCommonResponse.onResponse(5009, "手机注册过于频繁");
						break;

					default:
						mCommonResponse.onResponse(2001, "系统错误");
						break;
					}
				} else {
					mCommonResponse.onResponse(2001, "系统错误");
				}
			}
		}
		
	}

}
