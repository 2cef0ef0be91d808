/*
 * Plain data sent with code 9 to AndroidControl.showActionDialog; ActionDialog.createDialog copies
 * its texts into an AlertDialog.
 */
package com.qualelio.amole;

/**
 * An action dialog to show: its tag, which the button callbacks hand back, and its texts.
 */
public class ActionDialogMessage {
	/**
	 * Returned unchanged by ActionDialog.getDialogTag.
	 */
	public int tag;
	public String title;
	public String message;
	public String positiveButton;
	public String negativeButton;

	public ActionDialogMessage(int tag, String title, String message, String positiveButton, String negativeButton) {
		this.tag = tag;
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.negativeButton = negativeButton;
	}
}
