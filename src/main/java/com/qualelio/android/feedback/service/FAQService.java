/*
 * Loads FAQ data for a dialog over the shared session: the hot-topic categories, keyword search
 * results and the FAQs of one category. Each reply is stored in a field, and the UI handler gets a
 * message; the UI then calls getSortList or getFaqList to turn the stored list into maps for
 * display. When not logged in, doFAQSortRequest logs in first, and LoginHandler continues with the
 * category request on MSG_LOGIN_SUC. A failed request clears the login flag, shows a toast and
 * dismisses the dialog.
 */
package com.qualelio.android.feedback.service;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.FAQListRequest;
import com.qualelio.android.feedback.net.FAQListResponse;
import com.qualelio.android.feedback.net.FAQObject;
import com.qualelio.android.feedback.net.FAQSeekRequest;
import com.qualelio.android.feedback.net.FAQSeekResponse;
import com.qualelio.android.feedback.net.FAQSortRequest;
import com.qualelio.android.feedback.net.FAQSortResponse;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.SortObject;
import com.qualelio.android.feedback.net.TransportSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQService {
	private TransportSession session;
	private Dialog dialog;
	/**
	 * Receives MSG_SORT_SUC for categories and MSG_SEEK_SUC for both search and category FAQ
	 * lists.
	 */
	private Handler handler;	
	private List<SortObject> sortList;
	/**
	 * Filled by both the search reply and the category-list reply, so getFaqList returns whichever
	 * of them arrived last.
	 */
	private List<FAQObject> faqList;
	
	/**
	 * 构造
	 * @param dialog
	 * @param handler
	 */
	public FAQService(Dialog dialog, Handler handler){
		this.dialog = dialog;
		this.handler = handler;				
		session = TransportSession.defaultSession();	
	}
	
	/**
	 * 发送FAQSORT请求
	 */
	public void doFAQSortRequest() {
		if (FeedbackLogin.isLoginBoolean) {
			doFAQSortUnit();
		} else {
			new FeedbackLogin(dialog,new LoginHandler()).doLogin();
		}
	}
		
	/**
	 * 发送FAQSORT请求 UNIT
	 */
	public void doFAQSortUnit(){
        // Built from GlobalVars userid, language and appId, which must be set before this is
        // called.
        FAQSortRequest request = new FAQSortRequest(GlobalVars.userid);
        request.setLanguage(GlobalVars.language);
        request.setGamename(GlobalVars.appId);
        
        session.send(request, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {
				// The cast assumes that a reply to a sort request is a FAQSortResponse.
				FAQSortResponse res = (FAQSortResponse) response;
				sortList = res.getSorts();
				// A null or empty list is treated as no data: the dialog is closed with a toast
				// instead of showing an empty list.
				if (sortList != null && sortList.size() != 0) {
					Message msg = new Message();
					msg.what = GlobalVars.MSG_SORT_SUC;
					handler.sendMessage(msg);
				} else {
					Util.myToast(dialog.getContext(), "热点问题为空", Toast.LENGTH_SHORT);
					dialog.dismiss();
				}
			}

			@Override
			public void onFailed(BaseError error) {
				// Clearing the flag makes the next doFAQSortRequest log in again over a new
				// connection.
				FeedbackLogin.isLoginBoolean = false;
				Util.myToast(dialog.getContext(), "系统错误，请重新尝试",
						Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 发送FAQSEEK请求
	 */
	public void doFAQSeekRequest(String keywords){
        // No login check is made here; the session must already be open, or send fails and the
        // error toast shows.
        FAQSeekRequest request = new FAQSeekRequest(GlobalVars.userid);
        request.setLanguage(GlobalVars.language);
        request.setGamename(GlobalVars.appId);
        request.setKeywords(keywords);
        session.send(request, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {				
				FAQSeekResponse res=(FAQSeekResponse)response;
				faqList=res.getItems();
				if (faqList != null && faqList.size() != 0) {
					Message msg = new Message();
					msg.what = GlobalVars.MSG_SEEK_SUC;
					handler.sendMessage(msg);
				} else {
					Util.myToast(dialog.getContext(), "未找到相关问题", Toast.LENGTH_SHORT);
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailed(BaseError error) {
				FeedbackLogin.isLoginBoolean = false;
				Util.myToast(dialog.getContext(), "系统错误", Toast.LENGTH_SHORT);	
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 按分类发送FAQLIST请求
	 * @param category
	 */
	public void doFAQListRequest(int category){
        FAQListRequest request = new FAQListRequest(GlobalVars.userid);
        request.setLanguage(GlobalVars.language);
        request.setGamename(GlobalVars.appId);
        request.setCategory(category);
        session.send(request, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {				
				FAQListResponse res=(FAQListResponse)response;
				faqList=res.getItems();
				if (faqList != null && faqList.size() != 0) {
					Message msg = new Message();
					// Sends the same message as a search, so the UI reads either result through
					// getFaqList.
					msg.what = GlobalVars.MSG_SEEK_SUC;
					handler.sendMessage(msg);
				} else {
					Util.myToast(dialog.getContext(), "未找到相关问题", Toast.LENGTH_SHORT);
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailed(BaseError error) {
				FeedbackLogin.isLoginBoolean = false;
				Util.myToast(dialog.getContext(), "系统错误", Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
	}
	/**
	 * 得到热点问题列表
	 */
	public List<Map<String, Object>> getSortList() {
		// Valid only after MSG_SORT_SUC; before any category reply sortList is null and the loop
		// throws.
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < sortList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", sortList.get(i).getTitle());
			// Each map has the keys title and category; the category value can be passed back to
			// doFAQListRequest.
			map.put("category", sortList.get(i).getCategory());
			listmap.add(map);
		}
		return listmap;
	}
	/**
	 * 得到FAQList
	 */
	public List<Map<String, String>> getFaqList() {
		List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
		// Valid only after MSG_SEEK_SUC; each map has the keys title and message.
		for (int i = 0; i < faqList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", faqList.get(i).getTitle());
			map.put("message", faqList.get(i).getMessage());
			listmap.add(map);
		}
		return listmap;
	}
		
	/**
	 * FeedbackLogin sends MSG_LOGIN_SUC here after a login reply, and other messages are ignored;
	 * login failures are handled inside FeedbackLogin.
	 */
	class LoginHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == GlobalVars.MSG_LOGIN_SUC) {
				doFAQSortUnit();
			}
		}
	}
	class ConnectHandler extends Handler{
		@Override  
        public void handleMessage(Message msg) {   
            // On connect success this goes straight to the category request without logging in; on
            // failure it only shows a toast.
            if(msg.what == GlobalVars.MSG_CONNECT_SUC){
            	doFAQSortUnit();
            }else{
            	Util.myToast(dialog.getContext(), "连接服务器失败", Toast.LENGTH_SHORT);
            }
		}
	}
}
