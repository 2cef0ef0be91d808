/*
 * Reads a ticket's title, its messages and its pictures into three fields.
 */
package com.qualelio.android.feedback.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One ticket. Fields: title; count, then userid, content and timestamp (long) of each message;
 * count, then host and link of each picture.
 */
public class TicketViewResponse extends BaseResponse {
	private String title;
	private List<MessageObject> messages = new ArrayList<MessageObject>();
	private List<ImageObject> images = new ArrayList<ImageObject>();

	@Override
	protected void unpackFields(ByteBuffer buf) {
		title = getString(buf);
		// Messages come first, each as user id, content and an 8-byte timestamp; the picture count
		// is read only after the last message.
		for (int i = buf.getInt(); i > 0; i--) {
			MessageObject message = new MessageObject();
			message.setUserid(buf.getInt());
			message.setContent(getString(buf));
			message.setTimestamp(buf.getLong());
			messages.add(message);
		}
		// Each picture is an int host and a link string; counts of zero or below give empty lists.
		for (int i = buf.getInt(); i > 0; i--) {
			ImageObject image = new ImageObject();
			image.setHost(buf.getInt());
			image.setLink(getString(buf));
			images.add(image);
		}
	}

	public String getTitle() {
		return title;
	}

	public List<MessageObject> getMessages() {
		return messages;
	}

	public List<ImageObject> getImages() {
		return images;
	}
}
