/*
 * Small Android UI and text helpers for the pay code: a progress dialog, a confirm dialog with one
 * to three buttons, text cut between markers, dp-to-pixel conversion and an MD5 hex digest. All
 * the methods are static and share no state.
 */
package com.qualelio.android.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.security.MessageDigest;

public class UIHelper {
	public static Dialog showProgress(Context context, String title, String message, boolean indeterminate,
			boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/**
	 * buttons holds label and DialogInterface.OnClickListener pairs, up to three; they show left to
	 * right in that order.
	 */
	public static void showConfirmDialog(Context context, String title, String message, Object[] buttons) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
		// An odd trailing label without a listener is ignored. For example, a length of 5 gives
		// count 2.
		int count = buttons.length / 2;
		// Slots go from negative, through neutral, to positive. With two buttons the first pair
		// lands on NEGATIVE and the second on POSITIVE.
		int[] slots = count == 1 ? new int[] { DialogInterface.BUTTON_POSITIVE }
				: count == 2 ? new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }
				: new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };
		// Any pairs after the third are dropped.
		for (int i = 0; i < count && i < 3; i++) {
			dialog.setButton(slots[i], (CharSequence) buttons[2 * i], (DialogInterface.OnClickListener) buttons[2 * i + 1]);
		}
		dialog.show();
	}

	/** The text between the first prefix and the suffix after it, or null if either is missing. */
	public static String substring(String prefix, String suffix, String text) {
		int start = text.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = text.indexOf(suffix, start);
		return end < 0 ? null : text.substring(start, end);
	}

	public static int dp2px(float dp, Context context) {
		// Adds 0.5 before truncating to round to the nearest pixel. For example, 10dp at density
		// 1.5 gives 15.5 → 15, and 3dp at 1.5 gives 5.0 → 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The MD5 digest of the UTF-8 text, as 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// The & 0xff stops sign extension, so byte -1 prints as "ff" rather than a long
				// negative hex value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
