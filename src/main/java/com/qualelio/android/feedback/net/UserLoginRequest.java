/*
 * Request carrying the user's identify string; the reply is a plain BaseResponse with no fields,
 * so success shows only as a well-formed frame.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Logs the user in on this connection (CMD_CLILOGIN). Fields: identify.
 */
public class UserLoginRequest extends BaseRequest {
	private String identify;

	public UserLoginRequest(int userid) {
		super(GlobalVars.CMD_CLILOGIN, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		writeString(out, identify);
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}
}
