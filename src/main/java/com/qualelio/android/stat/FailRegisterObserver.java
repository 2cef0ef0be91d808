/*
 * Register observer kept as a single instance. The first getInstanceObserver call registers it
 * with the register subject under stateId, and later calls return the same object whatever they
 * pass. Each update goes to its RegisterState, which builds and sends the register stat request.
 */
package com.qualelio.android.stat;

public class FailRegisterObserver implements InterfaceObserver {
	private static RegisterStateSubject registerStateSubject;
	
	private static FailRegisterObserver failRegisterObserver;
	
	private RegisterState registerState;
	
	private FailRegisterObserver(Integer stateId,RegisterStateSubject registerStateSubject){
		this.registerStateSubject = registerStateSubject;
		registerStateSubject.registerObserver(stateId, this);
		registerState = new RegisterState();
	}

	public static FailRegisterObserver getInstanceObserver(Integer stateId,
			RegisterStateSubject registerStateSubject) {

		if (failRegisterObserver == null) {
			failRegisterObserver = new FailRegisterObserver(stateId, registerStateSubject);
		}
		return failRegisterObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		registerState.logcat(state, appName, GameId, uid);
		
	}

}
