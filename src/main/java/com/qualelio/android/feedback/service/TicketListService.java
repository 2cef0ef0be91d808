/*
 * Loads one page of the user's tickets for a dialog. doTicketListRequest logs in first when
 * needed, with LoginHandler continuing on MSG_LOGIN_SUC, and asks for the page at start 0.
 * doTicketListUnit takes another start for later pages. A reply with items stores them with the
 * reply's start and count, sets hasMorePage and sends MSG_TICKETLIST_SUC. The UI then reads
 * getTicketList and the paging getters. Both outcomes dismiss the shared progress dialog if it is
 * showing; an empty page or a failure closes the dialog with a toast.
 */
package com.qualelio.android.feedback.service;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelio.android.feedback.common.CommonProgressDialog;
import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.TicketListRequest;
import com.qualelio.android.feedback.net.TicketListResponse;
import com.qualelio.android.feedback.net.TicketObject;
import com.qualelio.android.feedback.net.TransportSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketListService {
	private TransportSession session;
	private Dialog dialog;
	private Handler handler;	
	private List<TicketObject> ticketList;
	/**
	 * True when the reply's count is larger than one page.
	 */
	private boolean hasMorePage;
	private int listStart;
	private int listCount;
	private TicketListRequest request;
	
	public TicketListService(Dialog dialog, Handler handler){
		this.dialog = dialog;
		this.handler = handler;		
		session = TransportSession.defaultSession();
	}
	
	public void doTicketListRequest() {
		if (FeedbackLogin.isLoginBoolean) {
			doTicketListUnit(0);
		} else {
			new FeedbackLogin(dialog,new LoginHandler()).doLogin();
		}
	}
	/**
	 * TicketList请求unit
	 * @param start
	 */
	public void doTicketListUnit(int start){
		request = new TicketListRequest(GlobalVars.userid);
        request.setGamename(GlobalVars.appId);
        request.setIdentify(Util.getUdid(dialog.getContext()));
        // Offset of the first ticket; the page size always comes from
        // GlobalVars.TICKETLIST_PERPAGE_COUNT.
        request.setStart(start);
        request.setCount(GlobalVars.TICKETLIST_PERPAGE_COUNT);
        session.send(request, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {
				// Dismissed on both the success and the failure path, so the progress spinner
				// never outlives the request.
				if (CommonProgressDialog.progressDialog != null
						&& CommonProgressDialog.progressDialog.isShowing()) {
					CommonProgressDialog.progressDialog.dismiss();
				}
				TicketListResponse res = (TicketListResponse) response;
				ticketList = res.getItems();
				// On an empty page the paging fields keep their previous values, and the dialog
				// closes.
				if (ticketList != null && ticketList.size() != 0) {
					listStart = res.getStart();
					listCount = res.getCount();
					// Example: if the page size were 10, a count of 25 gives true and a count of
					// 10 gives false.
					if (listCount > GlobalVars.TICKETLIST_PERPAGE_COUNT) {
						hasMorePage = true;
					} else {
						hasMorePage = false;
					}
					Message msg = new Message();
					msg.what = GlobalVars.MSG_TICKETLIST_SUC;
					handler.sendMessage(msg);
				} else {
					Util.myToast(dialog.getContext(), "您的回复为空",
							Toast.LENGTH_SHORT);
					dialog.dismiss();
					
				}
			}
			
			@Override
			public void onFailed(BaseError error) {
				if (CommonProgressDialog.progressDialog != null
						&& CommonProgressDialog.progressDialog.isShowing()) {
					CommonProgressDialog.progressDialog.dismiss();
				}
				// Clearing the flag makes the next doTicketListRequest log in again.
				FeedbackLogin.isLoginBoolean = false;
				Util.myToast(dialog.getContext(), "系统错误", Toast.LENGTH_SHORT);;
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Valid only after MSG_TICKETLIST_SUC; before that ticketList is null and the loop throws.
	 */
	public List<Map<String, String>> getTicketList() {
		List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
		for (int i = 0; i < ticketList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", ticketList.get(i).getTitle());
			map.put("message", ticketList.get(i).getMessage());
			map.put("time", Util.timeStamp2string(ticketList.get(i)
					.getTimestamp()));// 时间戳转换为字符串
			// The id is turned into text so that every map value is a String, like the formatted
			// time above.
			map.put("ticketId", ticketList.get(i).getTicketid() + "");
			listmap.add(map);
		}
		return listmap;
	}
	public boolean isHasMorePage() {
		return hasMorePage;
	}
	public int getListStart() {
		return listStart;
	}
	public int getListCount() {
		return listCount;
	}
	
	/**
	 * Continues with the first page once FeedbackLogin reports a successful login; other messages
	 * are ignored.
	 */
	class LoginHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == GlobalVars.MSG_LOGIN_SUC) {
				doTicketListUnit(0);
			}
		}
	}

}
