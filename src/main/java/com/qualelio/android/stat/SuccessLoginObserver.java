/*
 * Sends each login state event the subject raises to a LoginState for logging. getInstanceObserver
 * builds one instance on its first call, and that instance registers itself with the subject under
 * the given id. After that, update passes the state and ids through unchanged.
 */
package com.qualelio.android.stat;

/**
 * Forwards the login state it was registered for to its own LoginState, which sends the log
 * request.
 */
public class SuccessLoginObserver implements InterfaceObserver {
	/**
	 * Static, so it is shared by the whole class. The constructor assigns it through this.
	 */
	private static LoginStateSubject loginStateSubject;
	
	private static SuccessLoginObserver successLoginObserver;
	
	private LoginState loginState;
	
	/**
	 * Registers itself during construction, so the subject can call update as soon as this
	 * returns.
	 */
	private SuccessLoginObserver(Integer stateId,LoginStateSubject loginStateSubject){
		this.loginStateSubject = loginStateSubject;
		loginStateSubject.registerObserver(stateId, this);
		loginState = new LoginState();
	}

	public static SuccessLoginObserver getInstanceObserver(Integer stateId,
			LoginStateSubject loginStateSubject) {

		// The first call fixes the state id and subject. Later calls return that instance and
		// ignore their arguments.
		if (successLoginObserver == null) {
			successLoginObserver = new SuccessLoginObserver(stateId, loginStateSubject);
		}
		return successLoginObserver;
	}

	/**
	 * Passes every argument to logcat unchanged and does no filtering by state.
	 */
	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		loginState.logcat(state, appName, GameId, uid);
		
	}

}
