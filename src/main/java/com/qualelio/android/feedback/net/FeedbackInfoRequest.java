/*
 * Request for the support message and contact list, answered by FeedbackInfoResponse.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the support message and contacts (CMD_FEEDBACKINFO). Fields: language, gamename.
 */
public class FeedbackInfoRequest extends BaseRequest {
	private String language;
	private String gamename;

	public FeedbackInfoRequest(int userid) {
		super(GlobalVars.CMD_FEEDBACKINFO, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// The same two fields in the same order as FAQSortRequest; unset values go out as empty
		// strings.
		writeString(out, language);
		writeString(out, gamename);
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
}
