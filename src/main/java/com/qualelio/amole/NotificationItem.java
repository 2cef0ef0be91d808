/*
 * One row of NotificationData: type is the key, and the rest are its stored columns.
 */
package com.qualelio.amole;

public class NotificationItem {
	public int type;
	public long time;
	public String title;
	public String text;

	public NotificationItem(int type, long time, String title, String text) {
		this.type = type;
		this.time = time;
		this.title = title;
		this.text = text;
	}
}
