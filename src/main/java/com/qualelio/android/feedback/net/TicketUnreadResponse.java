/*
 * Reads one int count; any bytes after it make unpack return null.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;

/**
 * The number of unread replies to the user's tickets. Fields: count.
 */
public class TicketUnreadResponse extends BaseResponse {
	private int count;

	@Override
	protected void unpackFields(ByteBuffer buf) {
		count = buf.getInt();
	}

	public int getCount() {
		return count;
	}
}
