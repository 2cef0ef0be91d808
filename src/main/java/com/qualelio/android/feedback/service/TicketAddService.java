/*
 * Posts a reply to an existing ticket over the shared session. Callers set the ticket id, content
 * and dialog with the setters before calling doTicketAddRequest. No login or connection check is
 * made, so the session must already be open, or send fails. On either outcome the dialog is
 * dismissed with a toast.
 */
package com.qualelio.android.feedback.service;

import android.app.Dialog;
import android.widget.Toast;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.TicketAddRequest;
import com.qualelio.android.feedback.net.TransportSession;

public class TicketAddService {
	private TransportSession session;
	/**
	 * Stays 0 if setTicketid is not called before the request.
	 */
	private int ticketid;
	private String content;
	private Dialog dialog;	
	private TicketAddRequest request;
	
	public void doTicketAddRequest(){
		session = TransportSession.defaultSession();
        request = new TicketAddRequest(GlobalVars.userid);
        request.setGamename(GlobalVars.appId);
        request.setTicketid(ticketid);
        request.setContent(content);
        session.send(request, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {				
				// Any parsed reply counts as success; its content is not checked.
				Util.myToast(dialog.getContext(), "回复成功", Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
			
			@Override
			public void onFailed(BaseError error) {
				Util.myToast(dialog.getContext(), "回复失败",
						Toast.LENGTH_SHORT);
				dialog.dismiss();
				
			}
		});
	}
	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
}
