/*
 * Reads a page of tickets: two header ints, then a count-prefixed list.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's tickets. Fields: start of the page, count of all the user's tickets, count
 * of the page, then ticketid, title, message and timestamp (long) of each.
 */
public class TicketListResponse extends BaseResponse {
	private int start;
	private int count;
	private List<TicketObject> items = new ArrayList<TicketObject>();

	@Override
	protected void unpackFields(ByteBuffer buf) {
		start = buf.getInt();
		// This is the count of all the user's tickets, not the size of the page; items.size()
		// gives that.
		count = buf.getInt();
		// Each ticket is read as id, title, message, then an 8-byte timestamp; a count of zero or
		// below gives no items.
		for (int i = buf.getInt(); i > 0; i--) {
			TicketObject item = new TicketObject();
			item.setTicketid(buf.getInt());
			item.setTitle(getString(buf));
			item.setMessage(getString(buf));
			item.setTimestamp(buf.getLong());
			items.add(item);
		}
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}

	public List<TicketObject> getItems() {
		return items;
	}
}
