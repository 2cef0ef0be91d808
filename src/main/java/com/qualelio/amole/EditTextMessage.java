/*
 * Plain data sent with code 1 to AndroidControl.createEditText; EditTextWrapper.createEditText
 * applies each field to a new EditText.
 */
package com.qualelio.amole;

/**
 * A text field that the game places in its layout: position and size in pixels, font size in pixels, the
 * longest text (none if not above 0), hint and text, Android's input type class and flags, the editor action
 * of the return key, whether the background is transparent, and the names of the hint and text colours.
 */
public class EditTextMessage {
	public int tag;
	/**
	 * x and y become the left and top margins inside the RelativeLayout, measured from its
	 * top-left corner.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	public int fontSize;
	public int maxLength;
	public String hint;
	public String text;
	/**
	 * ORed with inputFlag into one EditText input type, so a class in one and flags in the other
	 * combine.
	 */
	public int inputMode;
	public int inputFlag;
	public int returnType;
	public boolean isTransparentBackground;
	/**
	 * Both colour names go through SystemInfo.getColorId; a result of 0 keeps the EditText's
	 * default colour.
	 */
	public String hintColorId;
	public String textColorId;

	public EditTextMessage(int tag, int x, int y, int width, int height, int fontSize, int maxLength, String hint,
			String text, int inputMode, int inputFlag, int returnType, boolean isTransparentBackground,
			String hintColorId, String textColorId) {
		this.tag = tag;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.fontSize = fontSize;
		this.maxLength = maxLength;
		this.hint = hint;
		this.text = text;
		this.inputMode = inputMode;
		this.inputFlag = inputFlag;
		this.returnType = returnType;
		this.isTransparentBackground = isTransparentBackground;
		this.hintColorId = hintColorId;
		this.textColorId = textColorId;
	}
}
