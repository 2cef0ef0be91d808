/*
 * Stand-in for the installed Alipay app's payment service, which can't be had here: a run or a test hands this
 * binder to the bind of IAlixPay (Robolectric's service binding). No payment can be made, so Pay answers that the
 * payment was not made (6001) unless a test has set paid; the registered callback hears the same end.
 */
package com.alipay.android.app;

import android.os.RemoteException;

public class AlixPayService extends IAlixPay.Stub {
	/** Set only by a test: the payer pays. */
	public volatile boolean paid;
	private IRemoteServiceCallback mCallback;

	@Override
	public String Pay(String orderInfo) throws RemoteException {
		String status = paid ? "9000" : "6001";
		String result = "resultStatus={" + status + "};memo={};result={" + (paid ? orderInfo : "") + "}";
		if (mCallback != null) {
			mCallback.payEnd(paid, result);
		}
		return result;
	}

	@Override
	public void registerCallback(IRemoteServiceCallback callback) {
		mCallback = callback;
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback callback) {
		if (mCallback == callback) {
			mCallback = null;
		}
	}
}
