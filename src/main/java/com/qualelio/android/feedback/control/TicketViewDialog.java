/*
 * Shows one ticket's thread from TicketViewService and lets the user reply through
 * TicketAddService. setTicketid must run before the first show, since onCreate hands ticketid to
 * the view request; if it is never set, it stays 0. A new reply dialog is built on each tap of
 * reply.
 */
package com.qualelio.android.feedback.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.service.TicketAddService;
import com.qualelio.android.feedback.service.TicketViewService;

/**
 * One ticket: its title and messages, each with its time and picture. reply opens the reply
 * dialog (feedback_ticket_add), whose submit sends the reply.
 */
public class TicketViewDialog extends Dialog {
	private TicketViewService ticketViewService;
	private int ticketid;

	public TicketViewDialog(Context context) {
		super(context, GlobalVars.dialogTheme);
	}

	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res("feedback_ticket_view", "layout"));
		findViewById(res("back", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(res("reply", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap makes a new reply dialog with the shared theme, so earlier typed text
				// isn't kept.
				final Dialog replyDialog = new Dialog(getContext(), GlobalVars.dialogTheme);
				replyDialog.setContentView(res("feedback_ticket_add", "layout"));
				replyDialog.findViewById(res("submit", "id")).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TicketAddService ticketAddService = new TicketAddService();
						ticketAddService.setTicketid(ticketid);
						// The content is read when submit is tapped, not when the reply dialog
						// opens.
						ticketAddService.setContent(((EditText) replyDialog.findViewById(res("content", "id")))
								.getText().toString());
						ticketAddService.setDialog(replyDialog);
						ticketAddService.doTicketAddRequest();
					}
				});
				replyDialog.show();
			}
		});
		ticketViewService = new TicketViewService(this, new MyHandler());
		ticketViewService.setTicketid(ticketid);
		ticketViewService.doTicketViewRequest();
	}

	private int res(String name, String type) {
		return getContext().getResources().getIdentifier(name, type, Util.getPackageName(getContext()));
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any other message leaves the screen as it was.
			if (msg.what != GlobalVars.MSG_TICKETVIEW_SUC) {
				return;
			}
			((TextView) findViewById(res("title", "id"))).setText(ticketViewService.getTitle());
			// Each map from getViewList fills the userid, content, time and pic cells by those
			// keys.
			SimpleAdapter adapter = new SimpleAdapter(getContext(), ticketViewService.getViewList(),
					res("feedback_ticket_view_cell", "layout"), new String[] { "userid", "content", "time", "pic" },
					new int[] { res("userid", "id"), res("content", "id"), res("time", "id"), res("pic", "id") });
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data, String text) {
					// Text cells return false so SimpleAdapter binds them as usual; only the
					// picture is handled here.
					if (!(view instanceof ImageView)) {
						return false;
					}
					((ImageView) view).setImageBitmap((Bitmap) data);
					// A null picture hides the image with GONE, so messages without one take no
					// space.
					view.setVisibility(data == null ? View.GONE : View.VISIBLE);
					return true;
				}
			});
			((ListView) findViewById(res("replyDetails", "id"))).setAdapter(adapter);
		}
	}
}
