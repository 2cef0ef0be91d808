/*
 * Request for one category's FAQ entries; pack reads the fields only when toByte runs, so set them
 * all before that call.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for one category's questions (FORUMQALIST). Fields: language, gamename, category.
 */
public class FAQListRequest extends BaseRequest {
	private String language;
	private String gamename;
	private int category;

	public FAQListRequest(int userid) {
		super(GlobalVars.FORUMQALIST, userid);
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// This order is the wire order; unset strings go out empty and an unset category as 0.
		writeString(out, language);
		writeString(out, gamename);
		out.writeInt(category);
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
