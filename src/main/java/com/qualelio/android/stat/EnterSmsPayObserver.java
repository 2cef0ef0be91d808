/*
 * Created once by getInstanceObserver, this observer registers with the given pay subject under
 * stateId. It sends every update it gets through its payLog PayState, which turns the event into a
 * pay stat request.
 */
package com.qualelio.android.stat;

public class EnterSmsPayObserver implements InterfaceObserver {
	private static PayStateSubject stateSubject;

	private static EnterSmsPayObserver enterSmsPayObserver;
	
	private PayState payLog;
	
	private EnterSmsPayObserver(Integer stateId,PayStateSubject stateSubject){
		this.stateSubject = stateSubject;
		stateSubject.registerObserver(stateId, this);
		payLog = new PayState();
	}
	
	public static EnterSmsPayObserver getInstanceObserver(Integer stateId,PayStateSubject stateSubject){
		if (enterSmsPayObserver == null) {
			enterSmsPayObserver = new EnterSmsPayObserver(stateId, stateSubject);
		}
		return enterSmsPayObserver;
	}

	@Override
	public void update(int state, String appName, String GameId, String uid) {
		payLog.logcat(state, appName, GameId, uid);
	}

}
