/*
 * Request for one page of the user's tickets; start and count choose the page, and
 * TicketListResponse returns start with it.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for a page of the user's tickets (CMD_TICKETLIST). Fields: gamename, identify, start, count.
 */
public class TicketListRequest extends BaseRequest {
	private String gamename;
	private String identify;
	private int start;
	private int count;

	public TicketListRequest(int userid) {
		super(GlobalVars.CMD_TICKETLIST, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		writeString(out, gamename);
		// identify follows gamename here but comes before it in TicketUnreadRequest.
		writeString(out, identify);
		// Both ints are sent as set; left unset they go out as 0.
		out.writeInt(start);
		out.writeInt(count);
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
