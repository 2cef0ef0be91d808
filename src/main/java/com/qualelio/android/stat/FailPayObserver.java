/*
 * Pay observer built once. The first getInstanceObserver call registers it with the pay subject
 * under stateId, the subject then calls update for that state, and update logs the event through
 * its PayState.
 */
package com.qualelio.android.stat;

public class FailPayObserver implements InterfaceObserver {
	private static PayStateSubject payStateSubject;

	private static FailPayObserver failPayObserver;
	
	private PayState payState;
	
	private FailPayObserver(Integer stateId,PayStateSubject payStateSubject){
		this.payStateSubject = payStateSubject;
		payStateSubject.registerObserver(stateId, this);
		payState = new PayState();
	}
	
	public static FailPayObserver getInstanceObserver(Integer stateId,PayStateSubject payStateSubject){
		if (failPayObserver == null) {
			failPayObserver = new FailPayObserver(stateId, payStateSubject);
		}
		return failPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		payState.logcat(state, appName, GameId, uid);
	}

}
