/*
 * Callback a subject calls with an event's state id, appName, GameId and uid.
 */
package com.qualelio.android.stat;

public interface InterfaceObserver {
	public void update(int state, String appName, String GameId, String uid);

}
