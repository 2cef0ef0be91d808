package com.qualelio.android.feedback.net;

/**
 * The questions that match a search, laid out as FAQListResponse.
 */
public class FAQSeekResponse extends FAQListResponse {
}
