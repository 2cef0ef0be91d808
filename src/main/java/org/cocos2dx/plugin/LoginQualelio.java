/*
 * Connects the QualelioLogin SDK to the plugin's login interface. configDeveloperInfo parses
 * gameId and channel, builds a LoginResponse callback, registers the state observers and
 * initialises the QualelioLogin singleton. doLogin then starts auto-login on the UI thread, and a
 * successful login comes back through that callback to LoginWrapper. The user name, id and session
 * are always read back from the singleton. Logout and account management are forwarded to the
 * singleton on the UI thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qualelio.android.stat.StateSubject;
import com.qualelio.pwdlogin.service.LoginResponse;
import com.qualelio.pwdlogin.service.QualelioLogin;

import java.util.Hashtable;

public class LoginQualelio implements InterfaceLogin {
	private final String TAG = "LoginQualelio";
	private int gameId;
	private int channel;
	private Activity mContext;
	/**
	 * Held in a field so the callback object passed to init stays referenced by this adapter.
	 */
	private LoginResponse loginResponse;

	public LoginQualelio(Context context) {
		mContext = (Activity) context;
	}

	/**
	 * 登录参数配置
	 */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// A missing or non-numeric gameId or channel makes Integer.parseInt throw
		// NumberFormatException. Then no observer is registered and QualelioLogin is not
		// initialised.
		gameId = Integer.parseInt(cpInfo.get("gameId"));
		channel = Integer.parseInt(cpInfo.get("channel"));
		loginResponse = new LoginResponse() {
			@Override
			public void loginSuc(String userName, String userid,
					String session) {
				// Success is forwarded with code 0 (LOGIN_SUCCESS). Name, id and session are not
				// stored here; the getters read them from the QualelioLogin singleton.
				LoginWrapper.onLoginResult(LoginQualelio.this, LoginWrapper.LOGIN_SUCCESS, "登录成功");
			}

			@Override
			public void loginFail(int statusCode, String err) {
			}
		};
		// These register calls come before init, and they run again on every configDeveloperInfo
		// call.
		StateSubject.registerRegisterObserver();
		StateSubject.registerLoginObserver();
		// Gets the parsed ids, the timeout from Constants, the activity and the callback; it only
		// runs if both parses succeed.
		QualelioLogin.getInstance().init(gameId, channel, Constants.CONNECT_TIMEOUT, mContext,
				loginResponse);
	}

	/*切换账号*/
	@Override
	public void doReLogin() {
	}

	@Override
	public void doLogin() {
		// QualelioLogin is initialised only in configDeveloperInfo, so call that before doLogin.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The debug flag is only logged here; it does not change the login path.
				if (QualelioLogin.getInstance().isDebugMode()) {
					Log.d(TAG, "isDebugMode---TRUE");
				} else {
					Log.d(TAG, "isDebugMode---FALSE");
				}
				QualelioLogin.getInstance().onAutoLogin();
			}
		});

	}

	// get nick name
	@Override
	public String getNickName() {
		// Delegates to the singleton, so the value reflects the SDK's current session, not
		// anything held by this instance.
		return QualelioLogin.getInstance().getUserName();
	}

	// get session id
	@Override
	public String getSession() {
		return QualelioLogin.getInstance().getSession();
	}

	// get user id
	@Override
	public String getUserId() {
		return QualelioLogin.getInstance().getUserId();
	}

	@Override
	public void doLogout() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logout is carried out as an SDK account switch, not as a plain sign-out.
				QualelioLogin.getInstance().onAccountSwitch();
			}
		});
	}

	// set debug mode
	@Override
	public void setDebugMode(boolean debug) {
		// Writes straight into the singleton, so the flag also reaches the isDebugMode check in
		// doLogin.
		QualelioLogin.getInstance().setDebugMode(debug);
	}

	@Override
	public void doUnregister() {
	}

	@Override
	public void doPause() {
	}

	@Override
	public void doFriendList() {
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public void doBBS() {

	}

	@Override
	public void doSdkExit() {

	}

	@Override
	public void doSdkAntiAddictionQuery(Hashtable<String, String> cpInfo) {
	}

	@Override
	public void doSdkRealNameRegister(Hashtable<String, String> cpInfo) {
	}

	public void OnLoginResult(int statusCode, String err) {
	}

	@Override
	public void createFloatButton(Hashtable<String, String> showInfo) {
	}

	@Override
	public void showFloatButton(Hashtable<String, String> showInfo) {
	}

	@Override
	public void destroyFloatButton() {
	}

	@Override
	public void doAccountManager() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QualelioLogin.getInstance().onAccountManager();
			}
		});
	}

	@Override
	public void submitExtendData(Hashtable<String, String> cpInfo) {
	}
}
