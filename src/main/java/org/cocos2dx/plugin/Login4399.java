/*
 * Connects the YjPaymentApi login SDK to the plugin's login interface. The constructor queues SDK
 * initialisation on the UI thread. doLogin opens the SDK login dialog and, once login completes,
 * stores the user's uid, access token and user name. It then reports success or cancel through
 * LoginWrapper, and the getters return the stored values, which are null until a login completes.
 * doLogout destroys the SDK login and calls doLogin again.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;
import com.sj4399.pay.wigdet.OnYjLoginListener;

import java.util.Hashtable;

public class Login4399 extends AbstractLogin implements InterfaceLogin {
	/**
	 * Static, so every instance and any caller without an instance share one user id, overwritten
	 * by each completed login.
	 */
	public static String mUserId;
	private String mSession;
	private String mNickName;
	private Activity mContext;
	public static boolean mIsDebugMode = false;
	/**
	 * Starts as "no" and is replaced by configDeveloperInfo; if cpInfo has no "isReleaseTest" key,
	 * Hashtable.get sets it to null.
	 */
	public static String mIsReleaseTest="no";
	public Login4399(Context context) {
		// The cast throws ClassCastException if the context is not an Activity.
		mContext = (Activity) context;
		
		// init is only queued here, so it has not run yet when the constructor returns.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				YjPaymentApi.getInstance().init(mContext);			
			}	
		});
		
	}
	/**
	 * 登录参数配置
	 */
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		mIsReleaseTest=cpInfo.get("isReleaseTest");
	}
	/*切换账号*/
	@Override
	public void doReLogin() {
		
	}

	@Override
	public void doLogin() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				YjPaymentApi.getInstance().openLogin(new OnYjLoginListener() {
					
					@Override
					public void onComplete(User user) {
						// The fields are filled before onLoginResult posts the result, so native
						// code that reads the getters after the callback sees this user.
						mUserId = user.getUid();
						mSession = user.getAccessToken();
						mNickName = user.getUserName();
						Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
						LoginWrapper.onLoginResult(Login4399.this, LoginWrapper.LOGIN_SUCCESS,"login suc");
					}

					public void onCancel() {
						Toast.makeText(mContext, "用户取消登录", Toast.LENGTH_LONG).show();
						LoginWrapper.onLoginResult(Login4399.this, LoginWrapper.LOGIN_CANCEL , "login cancel");
					}
				});
			}	
		});
	}

	@Override
	public String getNickName() {
		return mNickName;
	}

	@Override
	public String getSession() {
		return mSession;
	}

	@Override
	public String getUserId() {
		return  mUserId;
	}

	/* Destroys the current login, then opens the login dialog again */
	@Override
	public void doLogout() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				YjPaymentApi.getInstance().destoryLogin(new OnYjLoginDestroyListener() {
					
					@Override
					public void onLoginDestory() {
						// The login dialog reopens once the SDK reports the login destroyed, so a
						// logout leads straight to a new login prompt.
						doLogin();
					}
				});
			}	
		});
	}

	/*帐号管理*/
	@Override
	public void doAccountManager() {
		
		
	}

	// set debug mode
	@Override
	public void setDebugMode(boolean debug) {
		// Stored only; this class never reads it.
		mIsDebugMode = debug;
	}
	



	/*get SDK version*/
	@Override
	public String getSDKVersion() {	
		return null;
	}

	/*get plugin version*/
	@Override
	public String getPluginVersion() {	
		return null;
	}
	
	/*用户反馈*/
	@Override
	public void doBBS() {
	
	}

	/*退出sdk*/
	@Override
	public void doSdkExit() {	
		// Unlike the other SDK calls here, this runs on the caller's thread, not through
		// runOnUiThread.
		YjPaymentApi.getInstance().destory();
	}

	@Override
	public void doSdkAntiAddictionQuery(Hashtable<String, String> cpInfo) {
		
	}

	@Override
	public void doSdkRealNameRegister(Hashtable<String, String> cpInfo) {
		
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
	public void submitExtendData(Hashtable<String, String> cpInfo) {
	}
}
