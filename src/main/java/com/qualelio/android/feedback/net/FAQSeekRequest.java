/*
 * Request for a keyword search over the FAQ; the matches come back as FAQSeekResponse.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Searches the questions for keywords (CMD_FAQSEEK). Fields: language, gamename, keywords.
 */
public class FAQSeekRequest extends BaseRequest {
	private String language;
	private String gamename;
	private String keywords;

	public FAQSeekRequest(int userid) {
		super(GlobalVars.CMD_FAQSEEK, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// Written in this order after the user id; a null keywords field goes out as an empty
		// string, like the other two.
		writeString(out, language);
		writeString(out, gamename);
		writeString(out, keywords);
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
