/*
 * Reads a count-prefixed list of FAQ entries into items.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One category's questions. Fields: count, then title and message of each.
 */
public class FAQListResponse extends BaseResponse {
	private List<FAQObject> items = new ArrayList<FAQObject>();

	@Override
	protected void unpackFields(ByteBuffer buf) {
		// A count of zero or below leaves items empty; each entry is its title then its message,
		// both length-prefixed strings.
		for (int i = buf.getInt(); i > 0; i--) {
			FAQObject item = new FAQObject();
			item.setTitle(getString(buf));
			item.setMessage(getString(buf));
			items.add(item);
		}
	}

	public List<FAQObject> getItems() {
		return items;
	}
}
