/*
 * Holds one ticket summary, filled by TicketListResponse.
 */
package com.qualelio.android.feedback.net;

/**
 * One ticket in a page of the ticket list; timestamp in seconds.
 */
public class TicketObject {
	private int ticketid;
	private String title;
	private String message;
	/**
	 * Read with getLong; multiply by 1000 for the milliseconds that Date expects.
	 */
	private long timestamp;

	public int getTicketid() {
		return ticketid;
	}

	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
