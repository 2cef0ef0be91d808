/*
 * Holds one user's forum parameters and opens the forum either through a system app chooser or
 * inside a ForumNewDialog. The dialog reads the same values back through the getters, so both
 * paths build the same query.
 */
package com.qualelio.android.feedback.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qualelio.android.feedback.common.GlobalVars;

public class Forum {
	private Activity activity;
	private String userName;
	private String gid;
	private String session;
	private String fid;
	private String tid;
	private boolean isOpenByBrowser = true;
	
	public Forum(Activity activity, String userName, String gid, String session,
	String fid, String tid, boolean isOpenByBrowser){
		this.activity = activity;
		this.userName = userName;
		this.gid = gid;
		this.session = session;
		this.fid = fid;
		// A null tid becomes empty, so the query ends in "&tid=" rather than "&tid=null".
		this.tid = tid==null?"":tid;
		this.isOpenByBrowser = isOpenByBrowser;
	}
	
	public void forumShow(){
		if(this.isOpenByBrowser){
			Intent intent = new Intent("android.intent.action.VIEW");
			// Only username and session pass through Uri.encode; gid, fid and tid are appended as
			// given. For example, a username "a b" becomes username=a%20b.
			String urlString = GlobalVars.FORUMURL_NEW + "/?username=" + Uri.encode(userName)
				+"&gid=" + gid + "&session=" + Uri.encode(session) + "&fid=" + fid + "&tid=" + tid;
			intent.setData(Uri.parse(urlString));
			// createChooser wraps the VIEW intent with a null title, so the system shows its app
			// picker instead of opening a default handler directly.
			intent =  Intent.createChooser(intent, null);
			activity.startActivity(intent);
		}else{
			new ForumNewDialog(activity, this).show();
		}
	}


	public Activity getActivity() {
		return activity;
	}


	public String getUserName() {
		return userName;
	}


	public String getGid() {
		return gid;
	}


	public String getSession() {
		return session;
	}


	public String getFid() {
		return fid;
	}


	public String getTid() {
		return tid;
	}

	public boolean isOpenByBrowser() {
		return isOpenByBrowser;
	}


}
