/*
 * Singleton login observer. On first creation it registers with the login subject under stateId,
 * so that subject calls update for events with that state. update hands the event to its
 * LoginState, which builds and sends the request.
 */
package com.qualelio.android.stat;

public class FailLoginObserver implements InterfaceObserver {
	private static LoginStateSubject loginStateSubject;
	
	private static FailLoginObserver failLoginObserver;
	
	private LoginState loginState;
	
	private FailLoginObserver(Integer stateId,LoginStateSubject loginStateSubject){
		this.loginStateSubject = loginStateSubject;
		loginStateSubject.registerObserver(stateId, this);
		loginState = new LoginState();
	}

	public static FailLoginObserver getInstanceObserver(Integer stateId,
			LoginStateSubject loginStateSubject) {

		if (failLoginObserver == null) {
			failLoginObserver = new FailLoginObserver(stateId, loginStateSubject);
		}
		return failLoginObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		loginState.logcat(state, appName, GameId, uid);
		
	}

}
