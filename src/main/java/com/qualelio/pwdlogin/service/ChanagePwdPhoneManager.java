/*
 * Changes the user's password using a phone number and verification code. changePwd trims its
 * inputs and checks them locally. It then either reports an error code to the CommonResponse or
 * starts an AsyncTask that posts command 1310 with the new password while a progress dialog is
 * shown. On server success, the task rewrites the saved login record for the current user name
 * with a double MD5 of the new password, and then tells the caller. The new password, callback and
 * dialog pass between changePwd and the task through fields.
 */
package com.qualelio.pwdlogin.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.qualelio.pwdlogin.common.CommonResponse;
import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.data.LoginRecordsData;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ChanagePwdPhoneManager {

	private CommonResponse mCommonResponse;
	private String mPhoneNumber;
	private String mPwd;
	private ProgressDialog mProgressDialog;
	private LoginRecordsData mLoginRecordsData;
	private Context mContext;
	
	/**
	 * The task shows its ProgressDialog with this context, and a dialog needs a window-backed
	 * context such as an Activity. LoginRecordsData uses the context only for its files directory.
	 */
	public ChanagePwdPhoneManager(Context context){
		mLoginRecordsData = new LoginRecordsData(context);
		mContext = context;
	}
	
	
	/**
	 * 修改密码（通过手机验证码）接口
	 * @param phoneNumber
	 * @param vfcode
	 * @param newPwd
	 * @param commonResponse
	 */
	public void changePwd(String phoneNumber, String vfcode ,String newPwd, CommonResponse commonResponse) {
		this.mCommonResponse = commonResponse;
		
		//验证手机号，验证码
		mPhoneNumber = phoneNumber;
		if(phoneNumber != null && !"".equals(phoneNumber)){
			mPhoneNumber = phoneNumber.trim();
		}
		// The code is trimmed in the parameter only and handed straight to the task, unlike phone
		// and password, which are kept in fields.
		if(vfcode != null && !"".equals(vfcode)){
			vfcode = vfcode.trim();
		}
		mPwd = newPwd;
		if(newPwd != null && !"".equals(newPwd)){
			mPwd = newPwd.trim();
		}
		
		//验证账号密码
		int errorCode = fieldsValid(mPhoneNumber, vfcode, mPwd);
		switch (errorCode) {
		case 4001:
			commonResponse.onResponse(4001, "请输入密码");
			return;
		case 4002:
			commonResponse.onResponse(4002, "密码长度为6-16个字符");
			return;
		case 4003:
			commonResponse.onResponse(4003, "密码含有非法字符");
			return;
			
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
		new ChangePwdPhoneAsyncTask().execute(mPhoneNumber, vfcode, mPwd);
	}

	private int fieldsValid(String phoneNumber, String vfcode, String pwd) {
		int errorCode = 0;
		if(phoneNumber == null || "".equals(phoneNumber)){
			errorCode = 5001;//请输入手机号
		}else if(phoneNumber.length() == 11 && Pattern.matches("[0-9]*", phoneNumber)){
			if(vfcode == null || "".equals(vfcode)){
				errorCode = 5003;//"请输入验证码"
			}else if(pwd == null || "".equals(pwd)){
				errorCode = 4001;
			}else if(pwd.length() < 6 || pwd.length() > 36){
				errorCode = 4002;
			}else if(!Pattern.matches("[a-zA-Z0-9_]*", pwd)){
				errorCode = 4003;
			}
		}else{
			errorCode = 5002;//请输入正确的手机号码
		}
		return errorCode;
	}
	
	private class ChangePwdPhoneAsyncTask extends AsyncTask<String, Object, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("cmd", "1310");
				postParams.put("phone", params[0]);
				postParams.put("sesscode",params[1]);
				postParams.put("newpwd", params[2]);
				// pwd_type and gid are sent as fixed form fields; gid is the game id turned into a
				// string.
				postParams.put("pwd_type", "1");
				postParams.put("userid", QualelioLogin.getInstance().getUserId());
				postParams.put("gid", QualelioLogin.getInstance().getGameId()+"");
				
				if (QualelioLogin.getInstance().isDebugMode()) {
					// As in the bind flow, debug mode swaps in VfcodeManager.vfcode_test for the
					// typed code and posts to another server address.
					postParams.put("sesscode", VfcodeManager.vfcode_test);
					result = Util.httpPost("http://10.1.1.27/ammy_project/httpd/index.php",
							postParams, VfcodeManager.sessionId, "other");
				} else {
					result = Util.httpPost("http://account-httpd.portal.example/index.php",
							postParams, VfcodeManager.sessionId, "other");
				}
			} catch (Exception e) {
				// A failed request leaves result empty, and onPostExecute then reaches its 2001
				// branch if doJson finds no "result" value.
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any callback, so the caller sees the outcome only
			// after it is gone.
			mProgressDialog.dismiss();
			if("NET_ERROR".equals(result)){
				mCommonResponse.onResponse(1001, "网络不给力，请再试一次");
			} else {
				// "{"result":0}"
				String errorCodeString = Util.doJson(result, "result");
				if(!"".equals(errorCodeString)) {
					int errorCode = Integer.parseInt(errorCodeString);
					
					switch (errorCode) {
					case 0:
						
						// The record stores MD5 applied twice to the trimmed new password. The
						// user name and remember flag come from the QualelioLogin singleton.
						// addLoginRecord replaces any earlier row for that name, so this becomes
						// the most recent record.
						String pwdMd5 = Util.MD5(Util.MD5(mPwd));
						mLoginRecordsData.addLoginRecord(QualelioLogin.getInstance().getUserName(), pwdMd5,
								QualelioLogin.getInstance().getmIsRemember());
						mCommonResponse.onResponse(0, "密码修改成功");
						break;
					// Server 4011 and 4012 both map to 4008, 10009 maps to 4009, and any other
					// code maps to 2001, the same as in the bind flow.
					case 4011://密码不符合规范
						mCommonResponse.onResponse(4008, "密码不符合规范或太简单");
						break;
					case 4012:
						mCommonResponse.onResponse(4008, "验证码错误");
						break;
					case 10009:
						//验证码错误
						mCommonResponse.onResponse(4009, "验证码错误");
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
