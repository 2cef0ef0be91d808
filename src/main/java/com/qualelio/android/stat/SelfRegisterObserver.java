/*
 * Single-instance register observer. The first call to getInstanceObserver registers it with the
 * register subject under stateId. Each update it gets is passed to its RegisterState, which builds
 * the register stat URL and sends it.
 */
package com.qualelio.android.stat;

public class SelfRegisterObserver implements InterfaceObserver {
	private static RegisterStateSubject registerStateSubject;
	
	private static SelfRegisterObserver selfRegisterObserver;
	
	private RegisterState registerState;
	
	private SelfRegisterObserver(Integer stateId,RegisterStateSubject registerStateSubject){
		this.registerStateSubject = registerStateSubject;
		registerStateSubject.registerObserver(stateId, this);
		registerState = new RegisterState();
	}

	public static SelfRegisterObserver getInstanceObserver(Integer stateId,
			RegisterStateSubject registerStateSubject) {

		if (selfRegisterObserver == null) {
			selfRegisterObserver = new SelfRegisterObserver(stateId, registerStateSubject);
		}
		return selfRegisterObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		registerState.logcat(state, appName, GameId, uid);
		
	}

}
