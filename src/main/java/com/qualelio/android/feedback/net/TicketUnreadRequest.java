/*
 * Request for the count of unread replies, answered by TicketUnreadResponse with a single int.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks how many replies to the user's tickets are unread (CMD_TICKETUNREAD). Fields: identify, gamename.
 */
public class TicketUnreadRequest extends BaseRequest {
	private String identify;
	private String gamename;

	public TicketUnreadRequest(int userid) {
		super(GlobalVars.CMD_TICKETUNREAD, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// identify goes before gamename here, the opposite of TicketListRequest, so neither field
		// order can be copied from the other.
		writeString(out, identify);
		writeString(out, gamename);
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
}
