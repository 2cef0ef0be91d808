/*
 * First step of a new ticket: TicketIdResponse brings the id that TicketNewRequest sends and the
 * session that Utility.doUploadImage posts.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for a new ticket id and its picture upload session (CMD_TICKETID). Fields: gamename.
 */
public class TicketIdRequest extends BaseRequest {
	private String gamename;

	public TicketIdRequest(int userid) {
		super(GlobalVars.CMD_TICKETID, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		writeString(out, gamename);
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
}
