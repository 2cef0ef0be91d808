/*
 * Plain data sent with code 8 from the game's side to AndroidControl.onSetNotification on the main
 * thread.
 */
package com.qualelio.amole;

/**
 * A local notification to arm: its type (one pending per type), the delay in seconds, and its texts.
 */
public class NotificationMessage {
	public int type;
	public int timeout;
	public String title;
	public String text;

	public NotificationMessage(int type, int timeout, String title, String text) {
		this.type = type;
		this.timeout = timeout;
		this.title = title;
		this.text = text;
	}
}
