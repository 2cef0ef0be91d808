/*
 * Singleton observer for one login state. The first getInstanceObserver call registers it with the
 * given login subject under stateId. Each update it receives goes to its own LoginState, which
 * builds and sends the login stat request.
 */
package com.qualelio.android.stat;

public class BeginLoginObserver implements InterfaceObserver {
	
private static LoginStateSubject loginStateSubject;
	
	private static BeginLoginObserver beginLoginObserver;
	
	private LoginState loginState;
	
	private BeginLoginObserver(Integer stateId,LoginStateSubject loginStateSubject){
		this.loginStateSubject = loginStateSubject;
		loginStateSubject.registerObserver(stateId, this);
		loginState = new LoginState();
	}

	public static BeginLoginObserver getInstanceObserver(Integer stateId,
			LoginStateSubject loginStateSubject) {

		if (beginLoginObserver == null) {
			beginLoginObserver = new BeginLoginObserver(stateId, loginStateSubject);
		}
		return beginLoginObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		loginState.logcat(state, appName, GameId, uid);
		
	}

}
