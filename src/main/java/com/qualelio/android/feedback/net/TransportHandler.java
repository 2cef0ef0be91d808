/*
 * Callbacks from Transport; the buffer passed to onData starts at the length field, ready for
 * BaseResponse.unpack.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;

/**
 * What a Transport reports, on the main thread.
 */
public interface TransportHandler {
	void onConnect(Transport transport);

	void onDisconnect(Transport transport);

	/** One whole reply frame, its length field included. */
	void onData(ByteBuffer buf);
}
