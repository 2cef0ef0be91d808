/*
 * Runs one account command as an AsyncTask. The constructor fills cmd, gid and channel, put adds
 * the command's fields, and execute posts them off the main thread to the debug or live host.
 * onPostExecute maps the server's result code to a client code and a message. It then calls the
 * subclass's onSuc or onFail on the main thread. phoneValid, pwdValid, message and trim are the
 * field checks the managers run before posting.
 */
package com.qualelio.pwdlogin.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.qualelio.pwdlogin.common.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One command to the account server for the login, registration and password managers: posted in
 * the background with the session of the last code request, its result turned into the codes and
 * messages that VfcodeManager, BindPhoneManager and ChanagePwdPhoneManager give.
 */
abstract class AccountPost extends AsyncTask<Void, Object, String> {
	/**
	 * May be null. LoginManager passes null, so no dialog is shown for its posts.
	 */
	private final Context mContext;
	private final Map<String, String> mParams = new HashMap<String, String>();
	private ProgressDialog mProgressDialog;

	/** A context shows the loading dialog while the post runs. */
	AccountPost(Context context, String cmd) {
		// Reads gid, channel and, later, the timeout from QualelioLogin. init must be called
		// before any post is built.
		mContext = context;
		mParams.put("cmd", cmd);
		mParams.put("gid", QualelioLogin.getInstance().getGameId() + "");
		mParams.put("channel", QualelioLogin.getInstance().getChannel() + "");
	}

	/**
	 * Returns this so calls can be chained before execute. Putting a name twice keeps the last
	 * value, and that includes cmd.
	 */
	AccountPost put(String name, String value) {
		mParams.put(name, value);
		return this;
	}

	abstract void onSuc(String json);

	abstract void onFail(int errorCode, String errorInfo);

	@Override
	protected void onPreExecute() {
		if (mContext != null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		if (QualelioLogin.getInstance().isDebugMode()) {
			// Type "other" keeps the stored session unchanged. Only the code request replaces it.
			return Util.httpPost("http://203.0.113.10/httpd/index.php", mParams, VfcodeManager.sessionId, "other");
		}
		return Util.httpPost("http://account.example/index.php", mParams, VfcodeManager.sessionId, "other");
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if ("NET_ERROR".equals(result)) {
			onFail(1001, "网络不给力，请再试一次");
			return;
		}
		// A body that is not JSON, or has no result field, gives "" and ends up in the "system
		// error" branch (2001).
		String code = Util.doJson(result, "result");
		if ("0".equals(code)) {
			onSuc(result);
		} else if ("4006".equals(code)) {
			onFail(4006, "帐号或密码错误");
		} else if ("4010".equals(code)) {
			// Several server codes share one client code. For example, 4011 and 4012 both become
			// 4008, each with its own message.
			onFail(3003, "帐号已存在");
		} else if ("4011".equals(code)) {
			onFail(4008, "密码不符合规范或太简单");
		} else if ("4012".equals(code)) {
			onFail(4008, "验证码错误");
		} else if ("10009".equals(code)) {
			onFail(4009, "验证码错误");
		} else if ("4048".equals(code)) {
			onFail(5005, "手机号已经存在，不能用于注册");
		} else if ("4049".equals(code)) {
			onFail(5007, "手机号错误");
		} else if ("4052".equals(code)) {
			onFail(5009, "手机注册过于频繁");
		} else {
			onFail(2001, "系统错误");
		}
	}

	/** 0 when the number is 11 digits, else 5001 (empty) or 5002. */
	static int phoneValid(String phone) {
		if (phone == null || "".equals(phone)) {
			return 5001;
		}
		// The length is checked first. For example, "1380013800" (10 digits) gives 5002, and so
		// does 11 characters that include a letter.
		return phone.length() == 11 && Pattern.matches("[0-9]*", phone) ? 0 : 5002;
	}

	/** 0 for 6 to 16 letters, digits or underscores, else 4001 (empty), 4002 (length) or 4003. */
	static int pwdValid(String pwd) {
		if (pwd == null || "".equals(pwd)) {
			return 4001;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			return 4002;
		}
		// The length is checked before the characters. For example, "abc12!" passes the length
		// check but gives 4003, and "abc" gives 4002.
		return Pattern.matches("[a-zA-Z0-9_]*", pwd) ? 0 : 4003;
	}

	/** The message of a field error. */
	static String message(int errorCode) {
		switch (errorCode) {
		case 3001:
			return "请输入帐号";
		case 3002:
			return "帐号为4-16位字母、数字或下划线，且不能全为数字";
		case 4001:
			return "请输入密码";
		case 4002:
			return "密码长度为6-16个字符";
		case 4003:
			return "密码含有非法字符";
		case 4004:
			return "两次输入的密码不一致";
		case 5001:
			return "请输入手机号";
		case 5002:
			return "请输入正确的手机号码";
		// Any code not listed here gets the code prompt, including 5003 for an empty code.
		default:
			return "请输入验证码";
		}
	}

	static String trim(String text) {
		// Trims only the edges and keeps null as null, so the callers' empty checks still catch
		// it.
		return text == null ? null : text.trim();
	}
}
