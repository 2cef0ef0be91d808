/*
 * Singleton observer that the first getInstanceObserver call registers with the pay subject under
 * stateId; arguments passed on later calls are ignored. Each update is passed to its PayState,
 * held in payLog, which builds and sends the pay stat request.
 */
package com.qualelio.android.stat;

public class EnterQualelioPayObserver implements InterfaceObserver {
	private static PayStateSubject stateSubject;

	private static EnterQualelioPayObserver enterQualelioPayObserver;
	
	private PayState payLog;
	
	private EnterQualelioPayObserver(Integer stateId,PayStateSubject stateSubject){
		this.stateSubject = stateSubject;
		stateSubject.registerObserver(stateId, this);
		payLog = new PayState();
	}
	
	public static EnterQualelioPayObserver getInstanceObserver(Integer stateId,PayStateSubject stateSubject){
		if (enterQualelioPayObserver == null) {
			enterQualelioPayObserver = new EnterQualelioPayObserver(stateId, stateSubject);
		}
		return enterQualelioPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		payLog.logcat(state, appName, GameId, uid);
	}

}
