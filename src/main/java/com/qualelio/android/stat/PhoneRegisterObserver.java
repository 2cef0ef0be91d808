/*
 * Singleton register observer. The first getInstanceObserver call constructs it, which stores the
 * subject and registers this observer under stateId before creating the RegisterState. Every
 * update then goes through RegisterState to build and send the register stat request.
 */
package com.qualelio.android.stat;

public class PhoneRegisterObserver implements InterfaceObserver {
	private static RegisterStateSubject registerStateSubject;

	private static PhoneRegisterObserver phoneRegisterObserver;

	private RegisterState registerState;

	private PhoneRegisterObserver(Integer stateId,
			RegisterStateSubject registerStateSubject) {
		this.registerStateSubject = registerStateSubject;
		registerStateSubject.registerObserver(stateId, this);
		registerState = new RegisterState();
	}

	public static PhoneRegisterObserver getInstanceObserver(Integer stateId,
			RegisterStateSubject registerStateSubject) {

		if (phoneRegisterObserver == null) {
			phoneRegisterObserver = new PhoneRegisterObserver(stateId,
					registerStateSubject);
		}
		return phoneRegisterObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {

		registerState.logcat(state, appName, GameId, uid);

	}

}
