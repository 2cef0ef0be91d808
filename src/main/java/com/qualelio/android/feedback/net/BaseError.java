package com.qualelio.android.feedback.net;

/**
 * A failed request. TransportSession reports every failure as null, so this carries nothing yet.
 */
public class BaseError {
}
