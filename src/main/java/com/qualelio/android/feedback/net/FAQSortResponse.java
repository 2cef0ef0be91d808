/*
 * Reads the count-prefixed category list into sorts.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ categories. Fields: count, then category (int) and title of each.
 */
public class FAQSortResponse extends BaseResponse {
	private List<SortObject> sorts = new ArrayList<SortObject>();

	@Override
	protected void unpackFields(ByteBuffer buf) {
		// Each category is its number first, then its title; a count of zero or below gives an
		// empty list.
		for (int i = buf.getInt(); i > 0; i--) {
			SortObject sort = new SortObject();
			sort.setCategory(buf.getInt());
			sort.setTitle(getString(buf));
			sorts.add(sort);
		}
	}

	public List<SortObject> getSorts() {
		return sorts;
	}
}
