/*
 * Checks a phone number and, if it is 11 digits, runs a background POST asking the server to send
 * a verification code, then reports the outcome through a CommonResponse. getVfcode stores the
 * caller's Activity, callback and code type in instance fields before it starts the AsyncTask. The
 * task reads those fields in each stage: it shows a progress dialog, builds the request from the
 * type, and maps the server's result code to the caller's codes. Each call overwrites the fields
 * that a running task reads.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.qualelio.pwdlogin.common.CommonResponse;
import com.qualelio.pwdlogin.common.GlobalVars;
import com.qualelio.pwdlogin.common.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class VfcodeManager {
	
	private static final String TAG = "VfcodeManager";
	/**
	 * Read by AccountManagerDialog and passed to Util.httpPost with its account queries; nothing
	 * in this class assigns it.
	 */
	public static String sessionId;
	/**
	 * Filled only in debug mode after a successful request, with the text before the first comma
	 * of the response's "code" field.
	 */
	public static String vfcode_test;
	
	private Activity mContext;
	private CommonResponse mCommonResponse;
	
	private ProgressDialog mProgressDialog;
	private GlobalVars.VfCodeType vfCodeType;
	
	public VfcodeManager() {
		
	}
	
	/**
	 * 获取验证码
	 * @param context
	 * @param vfCodeType
	 * @param phone
	 * @param commonResponse
	 */
	public void getVfcode(Activity context, GlobalVars.VfCodeType vfCodeType, String phone, CommonResponse commonResponse) {
		// Kept in fields because the AsyncTask reads them later, on the UI thread and on the
		// worker thread.
		mContext = context;
		mCommonResponse = commonResponse;
		this.vfCodeType = vfCodeType;
		
		// Only non-empty input is trimmed, so "   " becomes "" and fieldsValid then returns 5001.
		if (phone != null && !"".equals(phone)) {
			phone = phone.trim();
		}
		
		// fieldsValid returns only 0, 5001 or 5002, so the default branch is never reached.
		switch (fieldsValid(phone)) {
		case 0: 
			AsynVfcode asynVfcode = new AsynVfcode();
			asynVfcode.execute(phone);
			break;
			
		case 5001:
			mCommonResponse.onResponse(5001, "请输入手机号");
			break;
			
		case 5002:
			mCommonResponse.onResponse(5002, "请输入正确的手机号码");
			break;

		default:
			break;
		}
		
	}
	
	// 字段校验
	private int fieldsValid(String phone) {
		int ret = 0;
		
		if (phone == null || "".equals(phone)) {
			ret = 5001;
		} else {
			// 正则匹配电话
			if (phone.length() != 11 || !Pattern.matches("[0-9]*", phone)) {
				ret = 5002;
			}
		}
		
		return ret;
	}
	
	/**
	 * VFCODE 异步任务
	 */
	private class AsynVfcode extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String ret = "";
			
			try {
				
				Map<String, String> postParamsMap = new HashMap<String, String>();
				// The type selects the command; bindPhone and changePwd also send the logged-in
				// user id.
				switch (vfCodeType) {
				case regPhone:
					postParamsMap.put("cmd", "1303");
					break;
					
				case bindPhone:
					postParamsMap.put("cmd", "1308");
					postParamsMap.put("userid", QualelioLogin.getInstance().getUserId());
					break;
					
				case changePwd:
					postParamsMap.put("cmd", "1307");
					postParamsMap.put("userid", QualelioLogin.getInstance().getUserId());
					break;

				default:
					break;
				}
				
				postParamsMap.put("phone", params[0]);
				
				// Debug mode sends to a different host; this request passes no session id and uses
				// the "vfcode" tag.
				if (QualelioLogin.getInstance().isDebugMode()) {
					ret = Util.httpPost("http://203.0.113.10/httpd/index.php", postParamsMap, null, "vfcode");
				} else {
					ret = Util.httpPost("http://account.example/index.php", postParamsMap, null, "vfcode");
				}
				
			} catch (Exception e) {
				// An exception leaves ret as "", so onPostExecute gets an empty string rather than
				// "NET_ERROR".
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String jsonCallback) {

			super.onPostExecute(jsonCallback);
			
			// The dialog is dismissed before any callback, so callbacks can open new UI without it
			// on top.
			mProgressDialog.dismiss();
			
			if ("NET_ERROR".equals(jsonCallback)) {
				mCommonResponse.onResponse(1001, "网络不给力，请再试一次");
			} else {
				String result = Util.doJson(jsonCallback, "result");

				if (!"".equals(result)) {
					int statusCode = Integer.parseInt(result);
					// Server codes are mapped to caller codes, for example 4047 becomes 5006 and
					// 4052 becomes 5009; unknown codes become 5004.
					switch (statusCode) {
					case 0:
						if (QualelioLogin.getInstance().isDebugMode()) {
							// A "code" value of "123456,x" stores "123456".
							vfcode_test = Util.doJson(jsonCallback, "code").split(",")[0];
						}
						mCommonResponse.onResponse(0, "suc");
						break;
						
					case 4047:
						mCommonResponse.onResponse(5006, "30秒内只能发送一次验证码");
						break;
						
					case 4048:
						switch (vfCodeType) {
						case regPhone:
							mCommonResponse.onResponse(5005, "手机号已经存在，不能用于注册");
							break;
							
						case bindPhone:
							mCommonResponse.onResponse(5005, "手机号已经存在，不能用于绑定");
							break;

						default:
							break;
						}
						break;
						
					case 4049:
						mCommonResponse.onResponse(5007, "手机号错误");
						break;
						
					case 4050:
						mCommonResponse.onResponse(5004, "获取手机验证码失败");
						break;
						
					case 4051:
						mCommonResponse.onResponse(5008, "获取手机验证码失败");
						break;
						
					case 4052:
						mCommonResponse.onResponse(5009, "操作过于频繁");
						break;
						
					default:
						mCommonResponse.onResponse(5004, "获取手机验证码失败");
						break;
					}
				} else {
					mCommonResponse.onResponse(5004, "获取手机验证码失败");
				}
			}
		}

	}
}
