/*
 * Turns a reply frame into a typed response: unpack checks the length prefix, picks the subclass
 * by command and lets its unpackFields read the rest. Malformed input never throws out of unpack;
 * every read error becomes null.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A reply frame, laid out as a request (BaseRequest) with the command of the request it answers.
 * Replies to login, a new ticket and a ticket reply carry no fields and unpack as a plain
 * BaseResponse.
 */
public class BaseResponse {
	/**
	 * Reads a whole reply frame into the response type of its command; null when the command is
	 * unknown or the frame is cut short or has bytes left over.
	 */
	public static BaseResponse unpack(ByteBuffer buf) {
		try {
			int length = buf.getInt();
			// The buffer must hold exactly one frame from its length field on; a 4 + n byte frame
			// from Transport passes when its prefix is n.
			if (length != buf.remaining()) {
				return null;
			}
			int command = buf.getInt();
			// Read only to move past it; no response type keeps it.
			buf.getInt(); // user id
			BaseResponse response;
			switch (command) {
			case GlobalVars.CMD_CLILOGIN:
			case GlobalVars.CMD_TICKETNEW:
			case GlobalVars.CMD_TICKETADD:
				response = new BaseResponse();
				break;
			case GlobalVars.FORUMCLASSLIST:
				response = new FAQSortResponse();
				break;
			case GlobalVars.FORUMQALIST:
				response = new FAQListResponse();
				break;
			case GlobalVars.CMD_FAQSEEK:
				response = new FAQSeekResponse();
				break;
			case GlobalVars.CMD_FEEDBACKINFO:
				response = new FeedbackInfoResponse();
				break;
			case GlobalVars.CMD_TICKETUNREAD:
				response = new TicketUnreadResponse();
				break;
			case GlobalVars.CMD_TICKETID:
				response = new TicketIdResponse();
				break;
			case GlobalVars.CMD_TICKETLIST:
				response = new TicketListResponse();
				break;
			case GlobalVars.CMD_TICKETVIEW:
				response = new TicketViewResponse();
				break;
			default:
				return null;
			}
			response.unpackFields(buf);
			// Checked after the fields, so a subclass that reads too little also yields null.
			return buf.hasRemaining() ? null : response;
		} catch (RuntimeException e) {
			// A frame cut short shows up as BufferUnderflowException from the reads above and ends
			// here.
			return null;
		}
	}

	/** Reads the fields that follow the user id. */
	protected void unpackFields(ByteBuffer buf) {
	}

	protected static String getString(ByteBuffer buf) {
		// The mask reads the length as unsigned, so 0xFFFF gives 65535 rather than -1.
		byte[] bytes = new byte[buf.getShort() & 0xffff];
		buf.get(bytes);
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
