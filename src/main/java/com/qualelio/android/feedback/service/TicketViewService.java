/*
 * Loads one ticket for display: doTicketViewRequest logs in first when needed, then
 * doTicketViewUnit fetches the title, messages and image references for the id given to
 * setTicketid. A background thread downloads the images into bitmapList and then notifies the
 * handler passed to the constructor. getViewList and getTitle read these shared fields, so they
 * should be called only after that notification. An empty message list or a failed request shows a
 * toast and dismisses the dialog without notifying the handler.
 */
package com.qualelio.android.feedback.service;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.ImageObject;
import com.qualelio.android.feedback.net.MessageObject;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.TicketViewRequest;
import com.qualelio.android.feedback.net.TicketViewResponse;
import com.qualelio.android.feedback.net.TransportSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据工单号查看一个工单
 */
public class TicketViewService {
	private Handler handler;
	private TransportSession session;
	private TicketViewRequest request;
	private Dialog dialog;
	private List<MessageObject> messageList;
	private List<ImageObject> imageList;
	private String title;
	private List<Bitmap> bitmapList;
	private int ticketid;

	public TicketViewService(Dialog dialog, Handler handler) {
		this.dialog = dialog;
		this.handler = handler;
		session = TransportSession.defaultSession();
	}

	public void setTicketid(int ticketid){
		this.ticketid = ticketid;
	}
	public void doTicketViewRequest() {
		if (!FeedbackLogin.isLoginBoolean) {
			new FeedbackLogin(dialog, new LoginHandler()).doLogin();
		} else {
			doTicketViewUnit();
		}
	}
	
	class LoginHandler extends Handler {
		public void handleMessage(Message m) {
			// FeedbackLogin sends code 3 after a login; that starts the view request. Code 9 is
			// what the caller's handler later gets when the images are ready.
			if (m.what == GlobalVars.MSG_LOGIN_SUC) {
				doTicketViewUnit();
			} 
		}
	}
	
	public void doTicketViewUnit() {
		// A fresh default session is taken on each call, replacing the one stored by the
		// constructor.
		session = TransportSession.defaultSession();
		request = new TicketViewRequest(GlobalVars.userid);
		request.setGamename(GlobalVars.appId);
		request.setTicketid(ticketid);
		session.send(request, new ResponseHandler() {
			public void onFinish(BaseResponse response) {
				TicketViewResponse res = (TicketViewResponse) response;
				title = res.getTitle();
				messageList = res.getMessages();
				if (messageList == null || messageList.size() == 0) {
					Util.myToast(dialog.getContext(), "系统错误", Toast.LENGTH_SHORT);
					dialog.dismiss();
					return;
				}
				imageList = res.getImages();
				// 在后台线程中下载图片,完成后通知handler
				new Thread(){
					public void run(){
						
						// The list is replaced before any download starts, so a getViewList call
						// made before the handler message can see a partial list.
						bitmapList = new ArrayList<Bitmap>();
						if (imageList != null && imageList.size() > 0) {
							String urlString;
							for (int i = 0; i < messageList.size() && i < imageList.size(); i++) {
								urlString = "http://images.example/p"
										+ imageList.get(i).getHost() + "/" + imageList.get(i).getLink();
								bitmapList.add(Util.getBitmapFromUrl(urlString));
							}
						}
						Message msg = new Message();
						msg.what = GlobalVars.MSG_TICKETVIEW_SUC;
						// sendMessage may be called from this worker thread; the message is then
						// handled on the thread that owns the handler's looper.
						handler.sendMessage(msg);
					}
				}.start();

			}

			public void onFailed(BaseError error) {
				Util.myToast(dialog.getContext(), "系统错误", Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
	}

	public List<Map<String, Object>> getViewList() {
		List<Map<String, Object>> viewList = new ArrayList<Map<String, Object>>();
		// Builds one map per message with keys userid, content, time and pic; pic is null when no
		// bitmap exists at that index. Example: 3 messages and 1 image give a bitmap only in the
		// first map.
		for (int i = 0; i < messageList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", messageList.get(i).getUserid());
			map.put("content", messageList.get(i).getContent());
			map.put("time", Util.timeStamp2string(messageList.get(i).getTimestamp()));
			Bitmap bitmap ;
			if(i<bitmapList.size()){
				bitmap = bitmapList.get(i);	
			}else{
				bitmap = null;
			}
			map.put("pic", bitmap);
			viewList.add(map);
		}
		return viewList;
	}

	public String getTitle() {
		return title;
	}
	
}
