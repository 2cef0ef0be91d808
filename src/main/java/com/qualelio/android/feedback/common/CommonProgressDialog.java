/*
 * A non-cancellable progress dialog that records itself in a static field when it is constructed.
 */
package com.qualelio.android.feedback.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a ticket is submitted. Each new one becomes the shared
 * progressDialog, which the services dismiss when the reply arrives.
 */
public class CommonProgressDialog extends ProgressDialog {
	public static CommonProgressDialog progressDialog;

	public CommonProgressDialog(Context context) {
		super(context);
		setMessage("请稍候...");
		setCancelable(false);
		// Only the newest instance is reachable here, so build one before calling show on
		// progressDialog.
		progressDialog = this;
	}
}
