/*
 * Subject contract: observers register per state id, and setState stores an event and then
 * notifies its observer.
 */
package com.qualelio.android.stat;

public interface InterfaceSubject {
	public void registerObserver(Integer stateId, InterfaceObserver observer);

	public void removeOberver(InterfaceObserver observer);

	public void notifyObserver();

	public void setState(int state, String appName,String GameId,String uid);
}
