/*
 * Reads the ticket id and the picture upload session string.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;

/**
 * A new ticket id and the session that a picture for it is uploaded with. Fields: ticketid,
 * session.
 */
public class TicketIdResponse extends BaseResponse {
	private int ticketid;
	private String session;

	@Override
	protected void unpackFields(ByteBuffer buf) {
		// The id comes before the session; both must be present, or unpack returns null.
		ticketid = buf.getInt();
		session = getString(buf);
	}

	public int getTicketid() {
		return ticketid;
	}

	public String getSession() {
		return session;
	}
}
