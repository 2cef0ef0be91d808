/*
 * Entry point that a host activity constructs once. The constructor copies the caller's ids, the
 * package name, the device language and the resolved "fullScreen" style into GlobalVars. Each do
 * method then opens one feedback screen. Every method posts its work through runOnUiThread, so
 * callers may invoke them from a background thread.
 */
package com.qualelio.android.feedback.control;

import android.app.Activity;
import android.content.Intent;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;

public class Feedback {
	private Activity activity;
	
	public Feedback(Activity activity, int userid, String gid, String appId){
		this.activity = activity;
		GlobalVars.appId = appId;
		GlobalVars.packageName = Util.getPackageName(activity);
		// getIdentifier returns 0 if the host package defines no "fullScreen" style, and that 0 is
		// what the dialogs then receive as their theme.
		GlobalVars.dialogTheme = activity.getResources().getIdentifier("fullScreen", "style", GlobalVars.packageName);
		GlobalVars.userid = userid;
		GlobalVars.gid = gid;
		GlobalVars.language = activity.getResources().getConfiguration().locale.getLanguage();
	}
	
	public void doForum(){
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new ForumDialog(activity).show();
			}
		});
	}
	
	public void doFaq(){
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new FAQDialog(activity).show();
			}
		});
	}
	
	
	public void doTicketNew(){
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Request code 0 is used, so the result of TicketNewActivity comes back to the
				// host activity's onActivityResult.
				activity.startActivityForResult(new Intent(activity, TicketNewActivity.class), 0);
			}
		});
	}
	
	public void doTicketList(){
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new TicketListDialog(activity).show();
			}
		});
	}

}
