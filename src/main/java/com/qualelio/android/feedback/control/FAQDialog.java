/*
 * A full-screen FAQ browser. On create it inflates its layout, wires the back, search and clear
 * controls, and asks an FAQService for the category list, which is shown once MyHandler receives
 * MSG_SORT_SUC. Tapping a category opens a FAQSeekDialog with action "faqlist" and that category
 * number. Submitting a keyword opens one with action "faqseek" and the keywords. Every view id is
 * looked up by name with getIdentifier against the host package, so the layouts must define
 * exactly those names.
 */
package com.qualelio.android.feedback.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.service.FAQService;

import java.util.List;
import java.util.Map;

public class FAQDialog extends Dialog {
	private FAQService faqService;

	private Context context;

	private ImageView delete;

	private EditText searchEditText;

	public FAQDialog(Context context) {
		// The theme id comes from GlobalVars, so Feedback must have been constructed before this
		// dialog is created.
		super(context, GlobalVars.dialogTheme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getContext().getResources()
				.getIdentifier("feedback_faq", "layout",
						Util.getPackageName(getContext())), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(view, layoutParams);

		Button backButton = (Button) findViewById(getContext()
				.getResources().getIdentifier("back", "id",
						Util.getPackageName(getContext())));
		backButton.setOnClickListener(currentOnclickListener);

		ImageView search = (ImageView) findViewById(getContext().getResources()
				.getIdentifier("search", "id", Util.getPackageName(getContext())));
		search.setOnClickListener(currentOnclickListener);

		searchEditText = (EditText) findViewById(getContext().getResources()
				.getIdentifier("searchEditText", "id",
						Util.getPackageName(getContext())));

		ListView listView = (ListView) findViewById(getContext().getResources()
				.getIdentifier("suggestList", "id",
						Util.getPackageName(getContext())));
		listView.setOnItemClickListener(new CategoryClickListener());
		
		delete = (ImageView) findViewById(getContext().getResources()
				.getIdentifier("delete", "id",
						Util.getPackageName(getContext())));
		delete.setOnClickListener(currentOnclickListener);
		
		searchEditText.setOnFocusChangeListener(currentOnFocusChangeListener);

		// The service is created after all views are wired, so its reply can only reach
		// fillSuggestList once the list view exists. MyHandler is built here on the thread running
		// onCreate, so fillSuggestList runs on that same thread.
		faqService = new FAQService(this, new MyHandler());
		faqService.doFAQSortRequest();
	}

	/**
	 * Ids are resolved by name on each click rather than cached; a view whose id matches none of
	 * the three is ignored.
	 */
	private View.OnClickListener currentOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int back = context.getResources().getIdentifier("back", "id",
					Util.getPackageName(context));
			int search = context.getResources().getIdentifier("search", "id",
					Util.getPackageName(context));
			int delete = context.getResources().getIdentifier("delete", "id",
					Util.getPackageName(context));
			if (v.getId() == back) {
				dismiss();
			}else if (v.getId() == delete) {
				searchEditText.setText("");
			}else if (v.getId() == search) {
				String searchWords = searchEditText.getText().toString();
				// An empty query only shows a prompt toast and opens nothing.
				if ("".equals(searchWords)
						|| searchWords == null) {
					Toast.makeText(getContext(), "请输入搜索关键词",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each search opens a fresh FAQSeekDialog above this one; this dialog stays
					// open underneath.
					FAQSeekDialog faqSeekDialog = new FAQSeekDialog(
							getContext());
					faqSeekDialog.setKeywords(searchWords);
					faqSeekDialog.setAction("faqseek");
					faqSeekDialog.setTitle("查询结果");
					faqSeekDialog.show();
				}
			}
		}
	};

	/**
	 * The clear icon is visible only while the search box has focus.
	 */
	private View.OnFocusChangeListener currentOnFocusChangeListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					delete.setVisibility(View.VISIBLE);
				}else {
					delete.setVisibility(View.GONE);					
				}
			}
	};

	/**
	 * Binds the service's sort list to the cell layout: each map's "title" value goes to the
	 * cell's title view and its "category" value to the category view. The category view is also
	 * read back by CategoryClickListener.
	 */
	private void fillSuggestList() {
		ListView listView = (ListView) findViewById(getContext().getResources()
				.getIdentifier("suggestList", "id", Util.getPackageName(getContext())));
		List<Map<String, Object>> list = faqService.getSortList();

		SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), list,
				getContext().getResources().getIdentifier("feedback_faq_cell", "layout",
						Util.getPackageName(getContext())), new String[] { "title", "category" },
				new int[] {
						getContext().getResources().getIdentifier("title", "id", Util.getPackageName(getContext())),
						getContext().getResources().getIdentifier("category", "id", Util.getPackageName(getContext())) });
		listView.setAdapter(simpleAdapter);
	}

	/**
	 * Reads the category number back from the tapped cell's text, so that view must hold a plain
	 * integer string; otherwise Integer.parseInt throws NumberFormatException. For example, a cell
	 * showing "3" and "Payment" opens a FAQSeekDialog for category 3 titled "Payment".
	 */
	private class CategoryClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView textView = (TextView) view
					.findViewById(context.getResources().getIdentifier("category", "id",
							Util.getPackageName(context)));
			TextView titleTextView = (TextView) view
					.findViewById(context.getResources().getIdentifier("title", "id",
							Util.getPackageName(context)));
			int category = Integer.parseInt(textView.getText().toString());
			String title = titleTextView.getText().toString();
			FAQSeekDialog faqSeekDialog = new FAQSeekDialog(getContext());
			faqSeekDialog.setCategory(category);
			faqSeekDialog.setAction("faqlist");
			faqSeekDialog.setTitle(title);
			faqSeekDialog.show();
		}
	}

	/**
	 * Only the sort-list reply is acted on; every other code falls to default and is ignored.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalVars.MSG_SORT_SUC:
				fillSuggestList();
				break;
			default:
				break;
			}
		}
	}
}
