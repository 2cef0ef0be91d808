/*
 * Single-method callback that takes the three values as plain arguments rather than the response
 * objects.
 */
package com.qualelio.android.feedback.service;

import java.util.List;

/**
 * Gets the feedback info that MainService fetched: the support message, its contacts and the count
 * of unread replies to the user's tickets.
 */
public interface FeedbackInfoListener {
	void onSuc(String message, List<String> contacts, int unreadCount);
}
