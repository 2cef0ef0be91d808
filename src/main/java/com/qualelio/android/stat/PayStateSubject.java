/*
 * Single pay subject reached through getPaySubjectInstance. setState records the latest pay event
 * and notifies at once, and notifyObserver forwards the stored fields to the observer registered
 * under the event's state, if there is one.
 */
package com.qualelio.android.stat;

import java.io.Serializable;
import java.util.Hashtable;

public class PayStateSubject implements InterfaceSubject, Serializable {

	private static PayStateSubject payState;
	/**
	 * One observer per state id: registering again under an id replaces the earlier observer, and
	 * Hashtable throws NullPointerException on a null id or observer.
	 */
	private static Hashtable<Integer, InterfaceObserver> observers;

	private int state;
	private String appName;
	private String GameId;
	private String uid;

	private PayStateSubject() {
		observers = new Hashtable<Integer, InterfaceObserver>();
	}

	public static PayStateSubject getPaySubjectInstance() {
		if (payState == null) {
			payState = new PayStateSubject();
		}
		return payState;
	}

	@Override
	public void registerObserver(Integer stateId, InterfaceObserver observer) {
		observers.put(stateId, observer);
	}

	@Override
	public void removeOberver(InterfaceObserver observer) {
		// contains looks at values, so one mapping to this observer is removed.
		if (observers.contains(observer)) {
			observers.values().remove(observer);
		}
	}

	@Override
	public void notifyObserver() {
		// A state with no registered observer is not logged.
		InterfaceObserver observer = observers.get(state);
		if (observer != null) {
			observer.update(state, appName, GameId, uid);
		}
	}

	public void stateChanged() {
		notifyObserver();
	}

	@Override
	public void setState(int state, String appName, String GameId, String uid) {
		this.state = state;
		this.appName = appName;
		this.GameId = GameId;
		this.uid = uid;
		stateChanged();
	}
}
