/*
 * Shared constants and mutable session state for the feedback screens. The fixed values are
 * message codes, command numbers, endpoints and sizes. The mutable statics are filled by the
 * Feedback constructor and then read by the dialogs and the activity. The screens' Handler
 * subclasses compare msg.what against the MSG_ values, so those switches must agree with these
 * numbers. Because the fields are plain statics, the screens rely on Feedback having been
 * constructed first in the same process.
 */
package com.qualelio.android.feedback.common;

import android.app.Activity;
import android.os.Handler;

public class GlobalVars {
	public static final String TAG = "Feedback";
	/**
	 * MSG_ codes are distinct small integers; a handler only reacts to codes it has a case for, so
	 * a new code needs a matching case in the screen that should react.
	 */
	public static final int MSG_CONNECT_SUC = 1;
	public static final int MSG_CONNECT_FAIL = 2;
	public static final int MSG_LOGIN_SUC = 3;
	public static final int MSG_SORT_SUC = 4;
	public static final int MSG_SESSION_SUC = 5;
	public static final int MSG_SEEK_SUC = 6;
	public static final int MSG_TICKETID_SUC = 7;
	public static final int MSG_TICKETLIST_SUC = 8;
	public static final int MSG_TICKETVIEW_SUC = 9;
	public static final int MSG_TICKETNEW_SUC = 10;

	public static final String FORUMURL = "http://login.example/bbs/member.php?mod=logging&action=login&loginsubmit=yes&infloat=yes&lssubmit=yes&inajax=0";
	public static final String FORUMURL_NEW = "http://forum.example/checksession";
	public static final int FORUMQALIST = 1005;
	public static final int FORUMCLASSLIST = 1007;
	public final static int CMD_CLILOGIN = 1009;
	public static final int CMD_FAQSEEK = 1011;
	public static final int CMD_TICKETID = 1013;
	public static final int CMD_TICKETNEW = 1015;
	public static final int CMD_TICKETLIST = 1017;
	public static final int CMD_TICKETVIEW = 1019;
	public static final int CMD_TICKETADD = 1021;
	public static final int CMD_TICKETUNREAD = 1023;
	public static final int CMD_FEEDBACKINFO = 1025;

	public static final String DES_KEY = "<DES_KEY>";
	// The system properties feedback.host and feedback.port point the support connection elsewhere.
	public static final String FORUMFAQURL = System.getProperty("feedback.host", "203.0.113.10");
	/**
	 * Integer.getInteger falls back to 8091 when the property is absent or does not parse as an
	 * integer.
	 */
	public static final int FORUMFAQPORT = Integer.getInteger("feedback.port", 8091);

	public static Handler connectHandler = null;

	/**
	 * Holds a style resource id resolved at runtime; it stays 0 until Feedback runs, and the
	 * dialogs pass it straight to Dialog's constructor.
	 */
	public static int dialogTheme;

	public static String appId;

	public static String packageName;

	public static Activity activity;

	public static int userid;
	public static String gid;

	public static String language;
	
	public static final String UPLOAD_PIC_URL = "http://upload.example/wx_upload.cgi";
	
	public static final int TICKETLIST_PERPAGE_COUNT = 10;
	
	public static final int FEEDBACK_MAIN_HEIGHT = 960;
	public static final int FEEDBACK_MAIN_WIDTH = 640;
	
}
