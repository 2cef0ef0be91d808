/*
 * Holds one ticket message, filled by TicketViewResponse; the timestamp is a long read straight
 * from the frame.
 */
package com.qualelio.android.feedback.net;

/**
 * One message of a ticket: the user's, or support's (user id 0); timestamp in seconds.
 */
public class MessageObject {
	private int userid;
	private String content;
	/**
	 * Seconds, so multiply by 1000 before passing it to Date.
	 */
	private long timestamp;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
