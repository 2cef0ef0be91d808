/*
 * Stand-in for the China Unicom payment SDK (SMS billing), which can't be had here. It checks that it was
 * initialised and given the order's callback URL, and bills nothing: a payment answers unpaid unless a test has
 * put its pay code in PAID. Results come back on the main thread, as the SDK's do.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Utils {
	private static final int PAY_SUCCESS = 1;
	private static final int PAY_FAILED = 2;

	/** Pay codes that a test marks as paid by the user. */
	public static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	private static Utils sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAppId;
	private String mCallback;

	public static synchronized Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	public void init(Context context, String appId, String developerId, String cpId, String developerName,
			String developerPhone, String appName, UnipayPayResultListener listener) {
		mAppId = appId;
	}

	public void setBaseInfo(Context context, boolean online, boolean other, String callbackUrl) {
		mCallback = callbackUrl;
	}

	public void pay(Context context, final String payCode, String vacCode, String name, String price,
			String orderId, String customCode, VacMode mode, final UnipayPayResultListener listener) {
		final String error;
		if (mAppId == null || mAppId.length() == 0) {
			error = "not initialised";
		} else if (mCallback == null || mCallback.length() == 0) {
			error = "no callback url";
		} else {
			error = PAID.contains(payCode) ? "" : "unpaid";
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.PayResult(payCode, error.length() == 0 ? PAY_SUCCESS : PAY_FAILED, 0, error);
			}
		});
	}
}
