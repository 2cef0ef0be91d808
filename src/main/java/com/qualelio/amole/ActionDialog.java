/*
 * Wraps an AlertDialog built from an ActionDialogMessage and turns its two button clicks into
 * listener calls that carry this wrapper. The receiver reads the tag through getDialogTag, so one
 * listener can serve many dialogs.
 */
package com.qualelio.amole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and two buttons; each button tells the listener, which gets the dialog's tag
 * through getDialogTag. It can't be cancelled, but a newer dialog that AndroidControl shows dismisses it, and
 * then the game hears no answer to it.
 */
public class ActionDialog {
	public interface ActionDialogListener {
		void onDialogPositiveClick(ActionDialog dialog);

		void onDialogNegativeClick(ActionDialog dialog);
	}

	private ActionDialogListener listener;
	private ActionDialogMessage message;

	/**
	 * Both listener and message must be set before createDialog, which reads the message while
	 * building and the listener when a button is pressed.
	 */
	public static ActionDialog newInstance(ActionDialogListener listener, ActionDialogMessage message) {
		ActionDialog dialog = new ActionDialog();
		dialog.listener = listener;
		dialog.message = message;
		return dialog;
	}

	public Dialog createDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(message.title);
		builder.setMessage(message.message);
		// With cancelling off, back and outside touches don't close it, so only a button or a
		// dismiss from elsewhere ends it.
		builder.setCancelable(false);
		builder.setPositiveButton(message.positiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the wrapper rather than the DialogInterface, so the tag travels with the
				// answer; AlertDialog dismisses itself after either button.
				listener.onDialogPositiveClick(ActionDialog.this);
			}
		});
		builder.setNegativeButton(message.negativeButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDialogNegativeClick(ActionDialog.this);
			}
		});
		return builder.create();
	}

	public int getDialogTag() {
		return message.tag;
	}
}
