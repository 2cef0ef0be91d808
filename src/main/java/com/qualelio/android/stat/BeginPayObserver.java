/*
 * Singleton observer for one pay state. It is created on the first getInstanceObserver call,
 * registers with the pay subject under stateId, and forwards every update to its PayState, which
 * builds and sends the pay stat request.
 */
package com.qualelio.android.stat;

public class BeginPayObserver implements InterfaceObserver {
	private static PayStateSubject payStateSubject;

	private static BeginPayObserver beginPayObserver;
	
	private PayState payState;
	
	private BeginPayObserver(Integer stateId,PayStateSubject payStateSubject){
		this.payStateSubject = payStateSubject;
		payStateSubject.registerObserver(stateId, this);
		payState = new PayState();
	}
	
	public static BeginPayObserver getInstanceObserver(Integer stateId,PayStateSubject payStateSubject){
		if (beginPayObserver == null) {
			beginPayObserver = new BeginPayObserver(stateId, payStateSubject);
		}
		return beginPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		
		payState.logcat(state, appName, GameId, uid);
		
	}

}
