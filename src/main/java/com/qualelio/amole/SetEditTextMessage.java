/*
 * Sent with code 14 to AndroidControl.onSetEditText: the field's tag and its new text.
 */
package com.qualelio.amole;

public class SetEditTextMessage {
	public int tag;
	public String text;

	public SetEditTextMessage(int tag, String text) {
		this.tag = tag;
		this.text = text;
	}
}
