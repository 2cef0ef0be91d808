/*
 * Needs GlobalVars.packageName and dialogTheme set before it is built, since all its resources are
 * found by name in that package.
 */
package com.qualelio.android.feedback.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualelio.android.feedback.common.GlobalVars;

/**
 * The forum's page (GlobalVars.FORUMURL) in a web view; userFeedback closes it.
 */
public class ForumDialog extends Dialog {
	public ForumDialog(Context context) {
		super(context, GlobalVars.dialogTheme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContext().getResources().getIdentifier("feedback_forum", "layout", GlobalVars.packageName));
		findViewById(getContext().getResources().getIdentifier("userFeedback", "id", GlobalVars.packageName))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
		WebView webView = (WebView) findViewById(getContext().getResources().getIdentifier("webview", "id",
				GlobalVars.packageName));
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GlobalVars.FORUMURL);
	}
}
