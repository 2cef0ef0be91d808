/*
 * Shows the forum inside a full-screen dialog. onCreate inflates the forum layout, enables
 * JavaScript in its WebView, and loads the same query URL that Forum builds for the browser path.
 * Every followed link stays inside that WebView. The back and forward icons and the hardware back
 * key move through the WebView history, while the userFeedback button closes the dialog. Resource
 * names are resolved against GlobalVars.packageName, so Feedback must have set it before this
 * dialog is created.
 */
package com.qualelio.android.feedback.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualelio.android.feedback.common.GlobalVars;

@SuppressLint("SetJavaScriptEnabled")
public class ForumNewDialog extends Dialog {
	WebView webView = null;
	private Forum forum;
	private Button userFeedback;
	private ImageView backButton;
	private ImageView forwardButton;

	public ForumNewDialog(Context context, Forum forum) {
		super(context, GlobalVars.dialogTheme);
		this.forum = forum;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(getContext().getResources()
				.getIdentifier("feedback_forum", "layout",
						GlobalVars.packageName), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(view, layoutParams);

		userFeedback = (Button) findViewById(getContext()
				.getResources().getIdentifier("userFeedback", "id",GlobalVars.packageName));

		backButton = (ImageView) findViewById(getContext().getResources()
				.getIdentifier("back", "id",GlobalVars.packageName));
		backButton.setOnClickListener(currentOnClickListener);

		forwardButton = (ImageView) findViewById(getContext().getResources()
				.getIdentifier("forward", "id", GlobalVars.packageName));

		forwardButton.setOnClickListener(currentOnClickListener);

		webView = (WebView) findViewById(getContext().getResources()
				.getIdentifier("webview", "id", GlobalVars.packageName));
		webView.getSettings().setJavaScriptEnabled(true);
		// Without this client, tapped links would be handed off outside the dialog instead of
		// loading here.
		webView.setWebViewClient(new CurrentWebViewClient());

		// 设置要显示的网页内容
		String urlString = GlobalVars.FORUMURL_NEW + "/?username="
				+Uri.encode(forum.getUserName()) +"&gid=" + forum.getGid()
				+ "&session="+Uri.encode(forum.getSession())+ "&fid=" + forum.getFid()
				+ "&tid=" + forum.getTid();

		webView.loadUrl(urlString);

		userFeedback.setOnClickListener(currentOnClickListener);

	}

	/**
	 * These ids are resolved once per dialog. The field initialiser runs inside the constructor
	 * after super(...), when getContext() already returns the dialog's context.
	 */
	private View.OnClickListener currentOnClickListener = new View.OnClickListener() {
		int userFeedbackId = getContext().getResources().getIdentifier(
				"userFeedback", "id", GlobalVars.packageName);
		int backId = getContext().getResources().getIdentifier("back", "id",
				GlobalVars.packageName);
		int forwardId = getContext().getResources().getIdentifier("forward",
				"id", GlobalVars.packageName);


		public void onClick(View v) {
			int id = v.getId();
			// userFeedback takes precedence and closes the dialog; back and forward only move the
			// WebView history.
			if (id == userFeedbackId) {
				dismiss();
			}else {
				if (id == backId) {
					webView.goBack();
				}
				if (id == forwardId) {
					webView.goForward();
				}
			}
		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { // 按返回键且网页可后退; 否则关闭对话框
			webView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loading the URL itself and returning true keeps every navigation inside this WebView.
	 */
	class CurrentWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

}
