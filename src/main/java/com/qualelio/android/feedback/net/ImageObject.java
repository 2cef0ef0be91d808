/*
 * Holds one picture reference, filled by TicketViewResponse from a host number and a link string.
 */
package com.qualelio.android.feedback.net;

/**
 * One picture of a ticket, served at http://images.example/p<host>/<link>.
 */
public class ImageObject {
	private int host;
	private String link;

	public int getHost() {
		return host;
	}

	public void setHost(int host) {
		this.host = host;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
