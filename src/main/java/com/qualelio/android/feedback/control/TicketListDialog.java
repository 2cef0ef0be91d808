/*
 * Pages through the user's tickets with TicketListService: onCreate wires the buttons and requests
 * the first page, and MyHandler rebuilds the list and both page buttons whenever a page arrives.
 * Paging first shows a shared progress dialog, then asks the service for a page whose start moves
 * one page size from the current one. Tapping a row opens a TicketViewDialog for that ticket.
 */
package com.qualelio.android.feedback.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qualelio.android.feedback.common.CommonProgressDialog;
import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.service.TicketListService;

/**
 * The user's tickets, a page at a time; a row opens that ticket.
 */
public class TicketListDialog extends Dialog {
	private TicketListService ticketListService;
	/**
	 * Kept as fields so the shared click listener can tell the page buttons apart from back.
	 */
	private View previousPage;
	private View nextPage;

	public TicketListDialog(Context context) {
		super(context, GlobalVars.dialogTheme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res("feedback_ticket_list", "layout"));
		previousPage = findViewById(res("previousPage", "id"));
		nextPage = findViewById(res("nextPage", "id"));
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == previousPage || v == nextPage) {
					new CommonProgressDialog(getContext());
					CommonProgressDialog.progressDialog.show();
					// With a page size of 10 and a start of 20, next asks for 30 and previous asks
					// for 10.
					int step = v == nextPage ? GlobalVars.TICKETLIST_PERPAGE_COUNT : -GlobalVars.TICKETLIST_PERPAGE_COUNT;
					ticketListService.doTicketListUnit(ticketListService.getListStart() + step);
				} else {
					// Only the back button reaches this branch.
					dismiss();
				}
			}
		};
		previousPage.setOnClickListener(onClickListener);
		nextPage.setOnClickListener(onClickListener);
		findViewById(res("back", "id")).setOnClickListener(onClickListener);
		((ListView) findViewById(res("questionList", "id"))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The hidden ticketId cell holds the id bound from the row map's ticketId key.
				TextView ticketId = (TextView) view.findViewById(res("ticketId", "id"));
				TicketViewDialog ticketViewDialog = new TicketViewDialog(getContext());
				ticketViewDialog.setTicketid(Integer.parseInt(ticketId.getText().toString()));
				ticketViewDialog.show();
			}
		});
		// Replies from the service come back through MyHandler on the UI thread.
		ticketListService = new TicketListService(this, new MyHandler());
		ticketListService.doTicketListRequest();
	}

	private int res(String name, String type) {
		return getContext().getResources().getIdentifier(name, type, Util.getPackageName(getContext()));
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != GlobalVars.MSG_TICKETLIST_SUC) {
				return;
			}
			ListView listView = (ListView) findViewById(res("questionList", "id"));
			listView.setAdapter(new SimpleAdapter(getContext(), ticketListService.getTicketList(),
					res("feedback_ticket_list_cell", "layout"), new String[] { "title", "message", "time", "ticketId" },
					new int[] { res("title", "id"), res("message", "id"), res("time", "id"), res("ticketId", "id") }));
			int start = ticketListService.getListStart();
			// INVISIBLE rather than GONE keeps each button's space, so the other button doesn't
			// shift.
			previousPage.setVisibility(start > 0 ? View.VISIBLE : View.INVISIBLE);
			// isHasMorePage compares the user's whole ticket count with one page, so it stays true on
			// the last page: the count left after this page decides.
			boolean more = ticketListService.isHasMorePage()
					&& start + GlobalVars.TICKETLIST_PERPAGE_COUNT < ticketListService.getListCount();
			// For 25 tickets at 10 per page, start 10 gives 20 < 25, so next shows; start 20 gives
			// 30, and next hides.
			nextPage.setVisibility(more ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
