/*
 * Sends pay state events to a PayState for logging. getInstanceObserver creates the one instance,
 * and the constructor registers it with the subject under the given state id. From then on, each
 * update call is passed through to payState.logcat.
 */
package com.qualelio.android.stat;

/**
 * Forwards the pay state it was registered for to its own PayState for logging.
 */
public class SuccessPayObserver implements InterfaceObserver {
	/**
	 * A static field that the constructor fills in through this.
	 */
	private static PayStateSubject payStateSubject;

	private static SuccessPayObserver successPayObserver;
	
	private PayState payState;
	
	/**
	 * Registers with the subject before payState is created. A callback that arrived during
	 * registerObserver would find payState still null.
	 */
	private SuccessPayObserver(Integer stateId,PayStateSubject payStateSubject){
		this.payStateSubject = payStateSubject;
		payStateSubject.registerObserver(stateId, this);
		payState = new PayState();
	}
	
	public static SuccessPayObserver getInstanceObserver(Integer stateId,PayStateSubject payStateSubject){
		// Only the first call registers with the subject. Later calls return the same instance and
		// ignore both arguments.
		if (successPayObserver == null) {
			successPayObserver = new SuccessPayObserver(stateId, payStateSubject);
		}
		return successPayObserver;
	}

	/**
	 * Forwards the state and ids unchanged. Any filtering is left to the subject and PayState.
	 */
	@Override
	public void update(int state, String appName, String GameId, String uid) {
		payState.logcat(state, appName, GameId, uid);
	}

}
