/*
 * Submits a new ticket: nine fields follow the user id, led by the ticket id, and the reply is a
 * plain BaseResponse with no fields.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Submits a new ticket under the id that TicketIdRequest got (CMD_TICKETNEW). Fields: ticketid,
 * gamename, identify, mFeedtype, title, message, contact, system, version.
 */
public class TicketNewRequest extends BaseRequest {
	/**
	 * Left unset, it goes out as 0.
	 */
	private int ticketid;
	private String gamename;
	private String identify;
	private byte mFeedtype;
	private String title;
	private String message;
	private String contact;
	private String system;
	private int version;

	public TicketNewRequest(int userid) {
		super(GlobalVars.CMD_TICKETNEW, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		out.writeInt(ticketid);
		writeString(out, gamename);
		writeString(out, identify);
		// mFeedtype takes a single byte on the wire, so its setter takes a byte rather than an
		// int.
		out.writeByte(mFeedtype);
		writeString(out, title);
		writeString(out, message);
		writeString(out, contact);
		writeString(out, system);
		// version is a 4-byte int that ends the frame; fields are read by position, so moving or
		// adding one shifts every field after it.
		out.writeInt(version);
	}

	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setmFeedtype(byte mFeedtype) {
		this.mFeedtype = mFeedtype;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
