/*
 * Request for one ticket's full thread, answered by TicketViewResponse.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for one ticket with its messages and pictures (CMD_TICKETVIEW). Fields: gamename, ticketid.
 */
public class TicketViewRequest extends BaseRequest {
	private String gamename;
	private int ticketid;

	public TicketViewRequest(int userid) {
		super(GlobalVars.CMD_TICKETVIEW, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// gamename then the ticket id, the same order as TicketAddRequest; an unset id goes out as
		// 0.
		writeString(out, gamename);
		out.writeInt(ticketid);
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}
}
