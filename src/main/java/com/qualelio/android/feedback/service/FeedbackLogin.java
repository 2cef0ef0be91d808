/*
 * Opens the shared session and logs the user in with the device id, then reports success to the
 * caller's handler as MSG_LOGIN_SUC. doLogin installs its own ConnectHandler as
 * GlobalVars.connectHandler before calling open(), because TransportSession posts connect results
 * there. The login request is sent only after the connect succeeds. A failure shows a toast and
 * closes either the dialog or the activity, chosen by which constructor was used.
 */
package com.qualelio.android.feedback.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.net.BaseError;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.ResponseHandler;
import com.qualelio.android.feedback.net.TransportSession;
import com.qualelio.android.feedback.net.UserLoginRequest;

public class FeedbackLogin {
	/**
	 * Global login flag read by the services; set true by a login reply and cleared by service
	 * failures and by MainService.cancelFeedback.
	 */
	public static Boolean isLoginBoolean=false;
	private Handler handler;
	private Dialog dialog;
	private Activity activity;
	/**
	 * Either "dialog" or "activity"; it picks which of the two fields to close on failure, and the
	 * other field stays null.
	 */
	private String contextFlag;
	private Context context;
	private TransportSession session;
	
	private UserLoginRequest userLoginRequest;
	public FeedbackLogin(Dialog dialog,Handler handler){
		this.dialog = dialog;
		this.context = dialog.getContext();
		this.handler = handler;
		contextFlag = "dialog";
	}
	public FeedbackLogin(Activity activity,Handler handler){
		this.activity = activity;
		this.context = activity;
		this.handler = handler;
		contextFlag = "activity";
	}
	public void doLogin(){
		userLoginRequest= new UserLoginRequest(GlobalVars.userid);
        userLoginRequest.setIdentify(Util.getUdid(context));       
        
        // Must be set before open(), since onConnect posts to whatever handler this field holds at
        // that moment.
        GlobalVars.connectHandler = new ConnectHandler();
        session = TransportSession.defaultSession();
        session.open();
	}
	private class ConnectHandler extends Handler{
		@Override  
        public void handleMessage(Message msg) {   
			if(msg.what == GlobalVars.MSG_CONNECT_SUC){
				
                 ResponseHandler responseHandler = new ResponseHandler(){
         			@Override
         			public void onFinish(BaseResponse response) {
         				// Any parsed reply counts as a successful login; its content is not
         				// checked.
         				isLoginBoolean = true;
         				Message msg = new Message();
         				msg.what = GlobalVars.MSG_LOGIN_SUC;
         				handler.sendMessage(msg);
         			}         			
					@Override
					public void onFailed(BaseError error) {					
						if("dialog".equals(contextFlag)){
							Util.myToast(dialog.getContext(), "系统错误", Toast.LENGTH_SHORT);
							dialog.dismiss();						
						}else{
							Util.myToast(activity, "系统错误", Toast.LENGTH_SHORT);
		        			activity.finish();
						}
					}
         		};
         		session.send(userLoginRequest, responseHandler);
			}else{
				if("dialog".equals(contextFlag)){
					Util.myToast(dialog.getContext(), "连接服务器失败", Toast.LENGTH_SHORT);	
					dialog.dismiss();
				}else{
					Util.myToast(activity, "连接服务器失败", Toast.LENGTH_SHORT);
        			activity.finish();
				}
			}
		}			
     }
}
