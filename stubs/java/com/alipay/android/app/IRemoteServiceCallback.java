/*
 * Stand-in for the Alipay secure-payment service's callback interface (the installed Alipay app's AIDL), which
 * can't be had here. Only the members the game implements.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

	boolean isHideLoadingScreen() throws RemoteException;

	void payEnd(boolean isSuccess, String result) throws RemoteException;

	void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, this one attaches no descriptor and has no asInterface.
	 */
	abstract class Stub extends Binder implements IRemoteServiceCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
