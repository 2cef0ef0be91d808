/*
 * Files a feedback ticket in two phases: doTicketIdRequest logs in through FeedbackLogin when the
 * static isLoginBoolean flag is false, then doTicketIdUnit asks the server for a ticket id and
 * session, uploads the optional picture on a background task, and signals the caller's handler.
 * doTicketNewRequest then submits the ticket text under the stored ticketId, so it should run only
 * after that signal. setHandler has to come before the id request and setContext before the
 * submit, since the callbacks use those fields. A failed request clears isLoginBoolean, shows a
 * toast and finishes the activity.
 */
package com.qualelio.android.feedback.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelio.android.feedback.common.CommonProgressDialog;
import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.TicketIdRequest;
import com.qualelio.android.feedback.net.TicketIdResponse;
import com.qualelio.android.feedback.net.TicketNewRequest;
import com.qualelio.android.feedback.net.TransportSession;
import com.qualelio.android.feedback.net.Utility;

import java.io.File;
import java.io.IOException;

/**
 * 添加新工单服务类
 */
public class TicketNewService {
	private Handler handler;
	private Activity activity;
	private TransportSession session;
	private TicketIdRequest request;
	/**
	 * Filled by the ticket-id response and read by doTicketNewRequest; it stays 0 until that
	 * response arrives.
	 */
	private int ticketId;
	/**
	 * Session token from the ticket-id response, handed to the picture upload in PostTicketNewPic.
	 */
	private String ticketSession;
	private String picPath;
	private Context context;
	private File file;

	public TicketNewService(Activity activity) {
		this.activity = activity;
		session = TransportSession.defaultSession();
	}

	/**
	 * 未登录时先登录,登录成功后获取工单号
	 */
	public void doTicketIdRequest() {
		if (!FeedbackLogin.isLoginBoolean) {
			new FeedbackLogin(activity, new LoginHandler()).doLogin();
		} else {
			doTicketIdUnit();
		}
	}

	/**
	 * Only a login-success message continues to the ticket-id request; any other code is ignored,
	 * so a failed login stops the flow here.
	 */
	class LoginHandler extends Handler {
		public void handleMessage(Message m) {
			if (m.what == GlobalVars.MSG_LOGIN_SUC) {
				doTicketIdUnit();
			}
		}
	}

	/**
	 * 获取工单号
	 */
	public void doTicketIdUnit() {
		request = new TicketIdRequest(GlobalVars.userid);
		request.setGamename(GlobalVars.appId);
		session.send(request, new ResponseHandler() {
			public void onFinish(BaseResponse response) {
				TicketIdResponse res = (TicketIdResponse) response;
				ticketId = res.getTicketid();
				ticketSession = res.getSession();
				String path;
				// A null picture path becomes "", so new File below always gets a non-null
				// argument.
				if (getPicPath() == null) {
					path = "";
				} else {
					path = getPicPath();
				}
				file = new File(path);
				// The picture is uploaded only when the file exists; both branches end by sending
				// code 7 to handler. isFile, as Java 24 and later count the "" of no picture as existing.
				if (file.isFile()) {
					new PostTicketNewPic().execute();
				} else {
					Message msg = new Message();
					msg.what = GlobalVars.MSG_TICKETID_SUC;
					handler.sendMessage(msg);
				}
			}

			public void onFailed(BaseError error) {
				// Clearing the flag makes the next doTicketIdRequest log in again instead of
				// reusing the old login.
				FeedbackLogin.isLoginBoolean = false;
				Util.myToast(activity, "系统错误", Toast.LENGTH_SHORT);
				activity.finish();
			}
		});
	}

	/**
	 * 提交一个工单
	 * 
	 * @param feedType
	 *            反馈类型
	 * @param title
	 *            标题
	 * @param message
	 *            留言内容
	 * @param contact
	 *            联系方式
	 */
	public void doTicketNewRequest(byte feedType, String title, String message, String contact) {
		TicketNewRequest request = new TicketNewRequest(GlobalVars.userid);
		request.setTicketid(ticketId);
		request.setGamename(GlobalVars.appId);
		// context must already be set through setContext, because the device id, the version code
		// and both toasts below read it.
		request.setIdentify(Util.getUdid(context));
		request.setmFeedtype(feedType);
		request.setTitle(title);
		request.setMessage(message);
		request.setContact(contact);
		request.setSystem("android");
		request.setVersion(Util.getVersionCode(context));
		session.send(request, new ResponseHandler() {
			public void onFinish(BaseResponse response) {
				// Both outcomes dismiss the shared progress dialog, so
				// CommonProgressDialog.progressDialog is expected to be set before this request is
				// sent.
				CommonProgressDialog.progressDialog.dismiss();
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			}

			public void onFailed(BaseError error) {
				CommonProgressDialog.progressDialog.dismiss();
				FeedbackLogin.isLoginBoolean = false;
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		});
	}

	public int getTicketId() {
		return ticketId;
	}

	/**
	 * 上传图片到服务器
	 */
	private class PostTicketNewPic extends AsyncTask<Object, Object, Object> {
		protected Object doInBackground(Object... param) {
			try {
				// An IOException is only printed, so onPostExecute still sends the ticket-id
				// message; that message means the upload step ended, not that it succeeded.
				Utility.doUploadImage(ticketSession, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground returns, so the handler is told only once
		 * the upload attempt is over.
		 */
		protected void onPostExecute(Object result) {
			Message msg = new Message();
			msg.what = GlobalVars.MSG_TICKETID_SUC;
			handler.sendMessage(msg);
		}

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		return picPath;
	}
}
