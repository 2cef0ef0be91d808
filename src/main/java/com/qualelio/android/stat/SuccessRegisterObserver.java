/*
 * Sends register state events to a RegisterState for logging. The first getInstanceObserver call
 * builds the one instance, and its constructor registers that instance with the subject under the
 * given state id. Every update after that calls registerState.logcat with the same arguments.
 */
package com.qualelio.android.stat;

/**
 * Forwards the register state it was registered for to its own RegisterState, which sends the log
 * request.
 */
public class SuccessRegisterObserver implements InterfaceObserver {
	/**
	 * Static, so one value is shared by the class. The constructor sets it through this.
	 */
	private static RegisterStateSubject registerStateSubject;
	
	private static SuccessRegisterObserver successRegisterObserver;
	
	private RegisterState registerState;
	
	/**
	 * Registers before registerState exists. An update delivered during registerObserver would hit
	 * a null registerState.
	 */
	private SuccessRegisterObserver(Integer stateId,RegisterStateSubject registerStateSubject){
		this.registerStateSubject = registerStateSubject;
		registerStateSubject.registerObserver(stateId, this);
		registerState = new RegisterState();
	}

	public static SuccessRegisterObserver getInstanceObserver(Integer stateId,
			RegisterStateSubject registerStateSubject) {

		// The first call fixes the state id and subject. Later calls return that instance and
		// ignore their arguments.
		if (successRegisterObserver == null) {
			successRegisterObserver = new SuccessRegisterObserver(stateId, registerStateSubject);
		}
		return successRegisterObserver;
	}

	/**
	 * No state check is made here. Each notification the subject sends is logged.
	 */
	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		registerState.logcat(state, appName, GameId, uid);
		
	}

}
