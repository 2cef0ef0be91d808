package com.qualelio.android.stat;

/**
 * Forwards the pay state it was registered for to its own PayState, which sends the log request.
 */
public class EnterQualelioPayObserver implements InterfaceObserver {
	private static PayStateSubject stateSubject;

	private static EnterQualelioPayObserver EnterQualelioPayObserver;
	
	private PayState payLog;
	
	private EnterQualelioPayObserver(Integer stateId,PayStateSubject stateSubject){
		this.stateSubject = stateSubject;
		stateSubject.registerObserver(stateId, this);
		payLog = new PayState();
	}
	
	public static EnterQualelioPayObserver getInstanceObserver(Integer stateId,PayStateSubject stateSubject){
		// Only the first call registers with the subject. Later calls return that instance and
		// ignore both arguments.
		if (EnterQualelioPayObserver == null) {
			EnterQualelioPayObserver = new EnterQualelioPayObserver(stateId, stateSubject);
		}
		return EnterQualelioPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		payLog.logcat(state, appName, GameId, uid);
	}

}
