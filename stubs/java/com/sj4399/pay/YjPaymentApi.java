/*
 * Stand-in for the 4399 SDK's entry point, which can't be had here. There is no 4399 account service, so the
 * login screen signs in only the user that a test or run hands in the system properties sj4399.uid,
 * sj4399.user_name and sj4399.access_token; with no sj4399.uid (or before init) it is cancelled.
 */
package com.sj4399.pay;

import android.content.Context;

import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;
import com.sj4399.pay.wigdet.OnYjLoginListener;

public class YjPaymentApi {
	private static YjPaymentApi sInstance;

	private Context mContext;

	public static synchronized YjPaymentApi getInstance() {
		if (sInstance == null) {
			sInstance = new YjPaymentApi();
		}
		return sInstance;
	}

	public synchronized void init(Context context) {
		mContext = context;
	}

	public void openLogin(OnYjLoginListener listener) {
		String uid = System.getProperty("sj4399.uid");
		synchronized (this) {
			if (mContext == null) {
				uid = null;
			}
		}
		if (uid != null && uid.length() > 0) {
			listener.onComplete(new User(uid, System.getProperty("sj4399.user_name"), System.getProperty("sj4399.access_token")));
		} else {
			listener.onCancel();
		}
	}

	public void destoryLogin(OnYjLoginDestroyListener listener) {
		listener.onLoginDestory();
	}

	public synchronized void destory() {
		mContext = null;
	}
}
