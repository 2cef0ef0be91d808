/*
 * Singleton pay observer, registered with the pay subject under the stateId given to the first
 * getInstanceObserver call; its updates go to PayState.logcat. Its PayState sits in a static field
 * that is set once, when the single instance is built.
 */
package com.qualelio.android.stat;

public class EnterPayObserver implements InterfaceObserver {
	private static PayStateSubject payStateSubject;
	
	private static EnterPayObserver enterPayObserver;
	
	private static PayState payState;
	
	private EnterPayObserver(Integer stateId,PayStateSubject payStateSubject){
		this.payStateSubject = payStateSubject;
		payStateSubject.registerObserver(stateId, this);
		payState = new PayState();
	}
	
	public static EnterPayObserver getInstanceObserver(Integer stateId,PayStateSubject payStateSubject){
		if (enterPayObserver == null) {
			enterPayObserver = new EnterPayObserver(stateId, payStateSubject);
		}
		return enterPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {

		payState.logcat(state, appName, GameId, uid);
		
	}

}
