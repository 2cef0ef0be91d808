/*
 * Stand-in for the 4399 SDK's entry point, which can't be had here. There is no 4399 account service, so the
 * login screen signs in only the user that a test or run handed to signInWith before it opened (once per
 * handing); with none it is cancelled.
 */
package com.sj4399.pay;

import android.content.Context;

import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;
import com.sj4399.pay.wigdet.OnYjLoginListener;

public class YjPaymentApi {
	private static YjPaymentApi sInstance;

	private Context mContext;
	private User mHanded;

	public static synchronized YjPaymentApi getInstance() {
		if (sInstance == null) {
			sInstance = new YjPaymentApi();
		}
		return sInstance;
	}

	public synchronized void init(Context context) {
		mContext = context;
	}

	/** The user that the next login screen signs in, as if typed there by the player. */
	public synchronized void signInWith(User user) {
		mHanded = user;
	}

	public void openLogin(OnYjLoginListener listener) {
		User user;
		synchronized (this) {
			user = mContext == null ? null : mHanded;
			mHanded = null;
		}
		if (user != null) {
			listener.onComplete(user);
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
