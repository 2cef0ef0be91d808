/*
 * Pay observer that exists at most once. The first getInstanceObserver call registers it with the
 * pay subject under stateId, and later calls return it unchanged. Each update is logged through
 * its PayState as a pay stat request.
 */
package com.qualelio.android.stat;

public class CancelPayObserver implements InterfaceObserver {
	private static PayStateSubject payStateSubject;

	private static CancelPayObserver cancelPayObserver;
	
	private PayState payState;
	
	private CancelPayObserver(Integer stateId,PayStateSubject payStateSubject){
		this.payStateSubject = payStateSubject;
		payStateSubject.registerObserver(stateId, this);
		payState = new PayState();
	}
	
	public static CancelPayObserver getInstanceObserver(Integer stateId,PayStateSubject payStateSubject){
		if (cancelPayObserver == null) {
			cancelPayObserver = new CancelPayObserver(stateId, payStateSubject);
		}
		return cancelPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		payState.logcat(state, appName, GameId, uid);
	}

}
