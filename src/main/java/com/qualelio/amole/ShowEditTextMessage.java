/*
 * Sent with code 4 to AndroidControl.showEditText; EditTextWrapper.showEditText keeps the current
 * text when text is null.
 */
package com.qualelio.amole;

public class ShowEditTextMessage {
	public int tag;
	public boolean needFocus;
	public String text;

	public ShowEditTextMessage(int tag, boolean needFocus, String text) {
		this.tag = tag;
		this.needFocus = needFocus;
		this.text = text;
	}
}
