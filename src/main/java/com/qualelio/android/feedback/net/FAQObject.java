/*
 * Holds one question and answer parsed by FAQListResponse or FAQSeekResponse.
 */
package com.qualelio.android.feedback.net;

/**
 * One FAQ question with its answer.
 */
public class FAQObject {
	private String title;
	private String message;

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
}
