/*
 * Shows a list of questions and answers fetched through FAQService: onCreate picks the request
 * from the action, and MyHandler fills the list when the service reports success. Views and
 * layouts are looked up by resource name in the app's package.
 */
package com.qualelio.android.feedback.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.service.FAQService;

/**
 * The questions of a search ("faqseek", by keywords) or of a category ("faqlist"), each with its
 * answer. Set the action and its value and the title before show().
 */
public class FAQSeekDialog extends Dialog {
	private FAQService faqService;
	private String keywords;
	private int category;
	private String action;
	private CharSequence title;

	public FAQSeekDialog(Context context) {
		// GlobalVars.dialogTheme must already be set when this is constructed.
		super(context, GlobalVars.dialogTheme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res("feedback_faq_seek", "layout"));
		((TextView) findViewById(res("title", "id"))).setText(title);
		findViewById(res("back", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		faqService = new FAQService(this, new MyHandler());
		// Any action other than "faqseek", null included, requests the category list.
		if ("faqseek".equals(action)) {
			faqService.doFAQSeekRequest(keywords);
		} else {
			faqService.doFAQListRequest(category);
		}
	}

	private int res(String name, String type) {
		return getContext().getResources().getIdentifier(name, type, Util.getPackageName(getContext()));
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Overrides Dialog.setTitle to only store the text; onCreate writes it into the layout's title
	 * view, so call it before the first show.
	 */
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	/**
	 * Created in onCreate on the UI thread, so its messages run there and may touch the views.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any other message is ignored; each map from getFaqList fills the title and message
			// cells by those keys.
			if (msg.what == GlobalVars.MSG_SEEK_SUC) {
				ListView listView = (ListView) findViewById(res("resultList", "id"));
				listView.setAdapter(new SimpleAdapter(getContext(), faqService.getFaqList(),
						res("feedback_faq_seek_cell", "layout"), new String[] { "title", "message" },
						new int[] { res("title", "id"), res("message", "id") }));
			}
		}
	}
}
