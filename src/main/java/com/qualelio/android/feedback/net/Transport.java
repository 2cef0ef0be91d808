/*
 * Keeps the connect and the blocking reads off the main thread, and sends every event through
 * report, so handlers run only on the main looper and in the order the events happened. Callers
 * start the thread, write request frames to getOutputStream, and call cancel to close the socket
 * and drop any callbacks still queued.
 */
package com.qualelio.android.feedback.net;

import android.os.Handler;
import android.os.Looper;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One TCP connection to the support server at GlobalVars.FORUMFAQURL:FORUMFAQPORT. It connects and
 * reads on its own thread and reports to its handler on the main thread: onConnect, each whole
 * reply frame (a 4-byte length, then that many bytes) as onData, and onDisconnect when the
 * connection fails or ends. After cancel it reports nothing more.
 */
public class Transport extends Thread {
	private static final int CONNECT_TIMEOUT = 10000;

	private final TransportHandler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Socket socket = new Socket();
	/**
	 * Volatile because it is set by cancel and read on the main thread when each posted callback
	 * runs, so events that are already queued are dropped too.
	 */
	private volatile boolean cancelled = false;

	public Transport(TransportHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// Only the connect has a 10 s limit; no read timeout is set, so reads wait until data
			// comes or the socket closes.
			socket.connect(new InetSocketAddress(GlobalVars.FORUMFAQURL, GlobalVars.FORUMFAQPORT), CONNECT_TIMEOUT);
			report(new Runnable() {
				public void run() {
					handler.onConnect(Transport.this);
				}
			});
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int length = in.readInt();
				final byte[] frame = new byte[4 + length];
				// The length is written back in front, so onData gets the whole frame as
				// BaseResponse.unpack expects.
				ByteBuffer.wrap(frame).putInt(length);
				in.readFully(frame, 4, length);
				report(new Runnable() {
					public void run() {
						handler.onData(ByteBuffer.wrap(frame));
					}
				});
			}
		} catch (Exception e) {
			// Reached on end of stream (readInt throws EOFException), on a failed connect, or when
			// cancel closes the socket; in that last case report drops onDisconnect.
			closeSocket();
			report(new Runnable() {
				public void run() {
					handler.onDisconnect(Transport.this);
				}
			});
		}
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void cancel() {
		cancelled = true;
		closeSocket();
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void report(final Runnable callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					callback.run();
				}
			}
		});
	}
}
