/*
 * Contract for turning one event id and its ids into a stat record.
 */
package com.qualelio.android.stat;

public interface InterfaceStat {
	public void logcat(Integer sstid, String appName,String GameId,String uid);
}
