/*
 * Holds one category, filled by FAQSortResponse with its number and its title.
 */
package com.qualelio.android.feedback.net;

/**
 * One FAQ category.
 */
public class SortObject {
	private String title;
	private int category;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
