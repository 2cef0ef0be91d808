/*
 * Fetches the feedback screen data as a chain: connect if needed, log in, request the feedback
 * info, then the unread ticket count. At the end it hands the message, contacts and count to the
 * FeedbackInfoListener. Each step starts from the previous step's onFinish, because
 * TransportSession holds one request at a time and frees it before the callback. The message and
 * contacts fields keep the first reply until the second arrives. cancelFeedback removes the shared
 * session and the login flag, so the next request starts from a new connection.
 */
package com.qualelio.android.feedback.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.FeedbackInfoRequest;
import com.qualelio.android.feedback.net.FeedbackInfoResponse;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.TicketUnreadRequest;
import com.qualelio.android.feedback.net.TicketUnreadResponse;
import com.qualelio.android.feedback.net.TransportSession;
import com.qualelio.android.feedback.net.UserLoginRequest;

import java.util.List;

public class MainService {
	private Context context;
	private String message;
	private List<String> contacts;
	/**
	 * Kept so that the last callback in the chain can reach the screen.
	 */
	private FeedbackInfoListener feedbackInfoListener;
	private TransportSession session;
	private UserLoginRequest userLoginRequest;

	public MainService(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @param feedbackInfoListener
	 *            界面监听，获得回复内容，和未读回复数量时，调用
	 */
	public void doFeedbackInfoRequest(FeedbackInfoListener feedbackInfoListener) {
		this.feedbackInfoListener = feedbackInfoListener;
		// Logged in with an open session: request directly. Logged in but closed: reconnect, which
		// also logs in again, since ConnectHandler always sends a login first. Not logged in:
		// connect and log in.
		if (FeedbackLogin.isLoginBoolean) {
			// A new MainService has no session yet even when the login flag is already true.
			if (session == null) {
				session = TransportSession.defaultSession();
			}
			if (session.isOpen()) {
				doFeedbackInfoUnit();
			} else {
				GlobalVars.connectHandler = new ConnectHandler();
				session.open();
			}
		} else {
			GlobalVars.connectHandler = new ConnectHandler();
			session = TransportSession.defaultSession();
			session.open();
		}
	}
	
	/**
	 * 发出Feedback请求
	 */
	public void doFeedbackInfoUnit(){
		FeedbackInfoRequest feedbackInfoRequest = new FeedbackInfoRequest(GlobalVars.userid);
		feedbackInfoRequest.setLanguage(GlobalVars.language);
		feedbackInfoRequest.setGamename(GlobalVars.appId);
		session.send(feedbackInfoRequest, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {
				FeedbackInfoResponse feedbackInfoResponse = (FeedbackInfoResponse) response;
				message = feedbackInfoResponse.getMessage();
				contacts = feedbackInfoResponse.getContacts();
				// Runs inside onFinish after the slot has been freed, so this second send is not
				// refused.
				doTicketUnreadRequest();// 发送TicketUnread请求
			}
			@Override
			public void onFailed(BaseError error) {
				// On failure only a toast is shown; the listener is not called.
				Util.myToast(context, "系统错误", Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * 发送ticketUnread请求
	 */
	public void doTicketUnreadRequest(){
		TicketUnreadRequest ticketUnreadRequest = new TicketUnreadRequest(
				GlobalVars.userid);
		ticketUnreadRequest.setIdentify(Util.getUdid(context));
		ticketUnreadRequest.setGamename(GlobalVars.appId);
		session.send(ticketUnreadRequest, new ResponseHandler() {
			@Override
			public void onFinish(BaseResponse response) {
				TicketUnreadResponse ticketUnreadResponse = (TicketUnreadResponse) response;
				// Combines the count from this reply with the message and contacts saved from the
				// info reply.
				feedbackInfoListener.onSuc(message, contacts, ticketUnreadResponse.getCount());
			}
			@Override
			public void onFailed(BaseError error) {
				Util.myToast(context, "系统错误", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 关闭连接并重置登录状态
	 */
	public static void cancelFeedback() {
		if (TransportSession.sSession != null) {
			// Dropping the reference after closing makes defaultSession create a new, unopened
			// session next time.
			TransportSession.sSession.close();
			TransportSession.sSession = null;
		}
		FeedbackLogin.isLoginBoolean = false;
	}
	private class ConnectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GlobalVars.MSG_CONNECT_SUC) {
				// After the connect, log in first; the info request follows only from the login's
				// onFinish.
				userLoginRequest = new UserLoginRequest(GlobalVars.userid);
				userLoginRequest.setIdentify(Util.getUdid(context));
				session.send(userLoginRequest, new ResponseHandler() {
					@Override
					public void onFinish(BaseResponse response) {
						FeedbackLogin.isLoginBoolean = true;
						doFeedbackInfoUnit();
					}
					@Override
					public void onFailed(BaseError error) {
						Util.myToast(context, "系统错误", Toast.LENGTH_SHORT);
					}
				});
			} else {
				Util.myToast(context, "连接服务器失败", Toast.LENGTH_SHORT);
			}
		}
	}

}
