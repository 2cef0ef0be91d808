/*
 * Builds the byte frame of a request: a subclass writes only its own fields in pack, and toByte
 * puts the command and user id in front of them and the length prefix in front of all. Strings go
 * through writeString, so every subclass encodes them the same way.
 */
package com.qualelio.android.feedback.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A request frame: length of the rest (int), command (int), user id (int), then the request's
 * fields in order. Numbers are big-endian; a string is its UTF-8 length (unsigned short) and bytes,
 * null sent as "".
 */
public abstract class BaseRequest {
	private final int command;
	private final int userid;

	protected BaseRequest(int command, int userid) {
		this.command = command;
		this.userid = userid;
	}

	/** Writes the fields that follow the user id. */
	protected abstract void pack(DataOutputStream out) throws IOException;

	public byte[] toByte() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(command);
		out.writeInt(userid);
		pack(out);
		// Example: a login with identify "ab" has a 12-byte body (4 command, 4 user id, 2 length,
		// 2 bytes), so the frame is 16 bytes and starts with 12.
		return ByteBuffer.allocate(4 + body.size()).putInt(body.size()).put(body.toByteArray()).array();
	}

	protected static void writeString(DataOutputStream out, String text) throws IOException {
		byte[] bytes = (text == null ? "" : text).getBytes("UTF-8");
		// The length counts UTF-8 bytes, not characters, so "é" writes a length of 2.
		out.writeShort(bytes.length);
		out.write(bytes);
	}
}
