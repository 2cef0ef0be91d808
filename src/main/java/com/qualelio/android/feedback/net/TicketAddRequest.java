/*
 * Request that adds the user's reply text to an existing ticket; the reply unpacks as a plain
 * BaseResponse with no fields.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Adds the user's reply to a ticket (CMD_TICKETADD). Fields: gamename, ticketid, content.
 */
public class TicketAddRequest extends BaseRequest {
	private String gamename;
	private int ticketid;
	private String content;

	public TicketAddRequest(int userid) {
		super(GlobalVars.CMD_TICKETADD, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// Here gamename comes before the ticket id, unlike TicketNewRequest, where the id leads.
		writeString(out, gamename);
		out.writeInt(ticketid);
		writeString(out, content);
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
