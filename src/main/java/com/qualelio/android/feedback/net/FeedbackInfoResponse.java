/*
 * Reads the support message, then a count-prefixed list of contact strings.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The support message and contacts. Fields: message, count, then each contact.
 */
public class FeedbackInfoResponse extends BaseResponse {
	private String message;
	private List<String> contacts = new ArrayList<String>();

	@Override
	protected void unpackFields(ByteBuffer buf) {
		// The message comes before the count, so these reads must keep exactly this order.
		message = getString(buf);
		for (int i = buf.getInt(); i > 0; i--) {
			contacts.add(getString(buf));
		}
	}

	public String getMessage() {
		return message;
	}

	public List<String> getContacts() {
		return contacts;
	}
}
