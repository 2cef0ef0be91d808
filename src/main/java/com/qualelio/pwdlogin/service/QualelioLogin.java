/*
 * Holds the process-wide account state behind a lazily created singleton. init stores the game id,
 * channel, timeout, activity and the game's LoginResponse, and AccountPost and Util read these for
 * every post. onAutoLogin replays the latest remembered record through LoginManager. Success
 * stores the user name, id and session here and passes them to the game's response. Failure, or no
 * remembered record, opens LoginDialog instead.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Toast;

import com.qualelio.pwdlogin.data.LoginRecordsData;
import com.qualelio.pwdlogin.view.AccountManagerDialog;
import com.qualelio.pwdlogin.view.LoadingDialog;
import com.qualelio.pwdlogin.view.LoginDialog;

/**
 * The account system's state for the game: who is signed in, the game's settings, and the entry
 * points that open its dialogs.
 */
public class QualelioLogin {
	private static QualelioLogin instance;

	private int gameId;
	private int channel;
	private int timeout;
	private Activity mActivity;
	private LoginResponse mLoginResponse;
	private LoginManager mLoginManager;
	private String userName;
	private String userId;
	private String session;
	/**
	 * Starts at "yes" and is replaced by each successful LoginManager login.
	 */
	private String mIsRemember = "yes";
	private boolean debugMode = false;
	private boolean accountSwitch = false;

	/**
	 * Synchronized, so two threads asking at once cannot create two instances.
	 */
	public static synchronized QualelioLogin getInstance() {
		if (instance == null) {
			instance = new QualelioLogin();
		}
		return instance;
	}

	/**
	 * Must run before any other call. The dialogs and posts use these values and do not check for
	 * them being unset.
	 */
	public void init(int gameId, int channel, int timeout, Activity activity, LoginResponse response) {
		this.gameId = gameId;
		this.channel = channel;
		this.timeout = timeout;
		this.mActivity = activity;
		this.mLoginResponse = response;
	}

	/**
	 * Signs the most recent account in when it was remembered, behind the loading dialog; a failure
	 * or any other case opens the login dialog, holding the last name if there is one.
	 */
	public void onAutoLogin() {
		String recentName = null;
		String recentPwd = null;
		String remember = null;
		LoginRecordsData data = new LoginRecordsData(mActivity);
		Cursor cursor = data.getRecentLoginRecord();
		// With no saved record, every value stays null. remember is then not "yes", so the login
		// dialog opens empty.
		if (cursor.moveToFirst()) {
			recentName = cursor.getString(cursor.getColumnIndex("userName"));
			recentPwd = cursor.getString(cursor.getColumnIndex("pwd"));
			remember = cursor.getString(cursor.getColumnIndex("isRemember"));
		}
		cursor.close();
		data.getDb().close();
		if (!"yes".equals(remember)) {
			showLoginDialog(recentName);
			return;
		}
		final String name = recentName;
		final LoadingDialog loadingDialog = new LoadingDialog(mActivity, name);
		loadingDialog.show();
		mLoginManager = new LoginManager(mActivity);
		// true because the saved pwd is already the double-MD5 hash.
		mLoginManager.doLogin(name, recentPwd, "yes", true, new LoginResponse() {
			@Override
			public void loginSuc(String userName, String userId, String session) {
				loadingDialog.dismiss();
				setUserName(userName);
				setUserId(userId);
				setSession(session);
				mLoginResponse.loginSuc(userName, userId, session);
			}

			@Override
			public void loginFail(int errorCode, String errorInfo) {
				loadingDialog.dismiss();
				// Shows the server's message before opening the login dialog again with the same
				// name.
				Toast.makeText(mActivity, errorInfo, Toast.LENGTH_LONG).show();
				showLoginDialog(name);
			}
		});
	}

	/** Leaves the current account for the login dialog, whose back button then leads to the account manager. */
	public void onAccountSwitch() {
		// The flag stays true until setAccountSwitch(false) is called.
		accountSwitch = true;
		showLoginDialog(userName);
	}

	public void onAccountManager() {
		new AccountManagerDialog(mActivity).show();
	}

	private void showLoginDialog(String name) {
		LoginDialog loginDialog = new LoginDialog(mActivity);
		loginDialog.setmUserName(name);
		loginDialog.show();
	}

	public int getGameId() {
		return gameId;
	}

	int getChannel() {
		return channel;
	}

	public int getTimeout() {
		return timeout;
	}

	public LoginResponse getmLoginResponse() {
		return mLoginResponse;
	}

	public LoginManager getmLoginManager() {
		return mLoginManager;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getmIsRemember() {
		return mIsRemember;
	}

	void setmIsRemember(String isRemember) {
		this.mIsRemember = isRemember;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isAccountSwitch() {
		return accountSwitch;
	}

	public void setAccountSwitch(boolean accountSwitch) {
		this.accountSwitch = accountSwitch;
	}
}
