/*
 * Static entry points the native game calls to open feedback screens or fetch feedback info, all
 * sharing one Activity. Each show method builds a Feedback or Forum for the given user, game id
 * and app id and hands off to it. requestFeedbackInfo goes through MainService and returns its
 * answer by a native callback rather than by return value.
 */
package com.qualelio.amole;

import android.app.Activity;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.control.Feedback;
import com.qualelio.android.feedback.control.Forum;
import com.qualelio.android.feedback.service.FeedbackInfoListener;
import com.qualelio.android.feedback.service.MainService;

import java.util.List;

/**
 * The feedback screens that the native game opens, each from the values the game gives.
 * MoleVillage4399 hands in its activity first.
 */
public class FeedBackModule {
	/**
	 * Starts null, so every method here needs setActivity to have run first.
	 */
	private static Activity activity;

	public static void setActivity(Activity theActivity) {
		activity = theActivity;
	}

	public static void showFAQ(int userid, String gid, String appId) {
		new Feedback(activity, userid, gid, appId).doFaq();
	}

	public static void showTicketNew(int userid, String gid, String appId) {
		new Feedback(activity, userid, gid, appId).doTicketNew();
	}

	public static void showTicketList(int userid, String gid, String appId) {
		new Feedback(activity, userid, gid, appId).doTicketList();
	}

	/** The forum's page in ForumDialog. */
	public static void showFeedbackForum(int userid, String gid, String appId) {
		new Feedback(activity, userid, gid, appId).doForum();
	}

	/**
	 * Fetches the support message, its contacts and the count of the user's unread replies, which
	 * reach the game through nativeOnFeedbackInfo. MainService's handler needs the UI thread.
	 */
	public static void requestFeedbackInfo(int userid, String gid, String appId) {
		new Feedback(activity, userid, gid, appId);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new MainService(activity).doFeedbackInfoRequest(new FeedbackInfoListener() {
					// The contact list becomes a String array for the native side; unreadCount is
					// passed unchanged.
					public void onSuc(String message, List<String> contacts, int unreadCount) {
						nativeOnFeedbackInfo(message, contacts.toArray(new String[0]), unreadCount);
					}
				});
			}
		});
	}

	/**
	 * The forum in the browser or, when isOpenByBrowser is false, in ForumNewDialog, which reads the
	 * package and dialog theme that Feedback otherwise sets.
	 */
	public static void showForum(String userName, String gid, String session, String fid, String tid,
			boolean isOpenByBrowser) {
		// These GlobalVars must be set before Forum is built, since ForumNewDialog reads them; a
		// missing fullScreen style gives 0, which Dialog treats as its default theme.
		GlobalVars.packageName = Util.getPackageName(activity);
		GlobalVars.dialogTheme = activity.getResources().getIdentifier("fullScreen", "style", GlobalVars.packageName);
		final Forum forum = new Forum(activity, userName, gid, session, fid, tid, isOpenByBrowser);
		// Only forumShow moves onto the UI thread; the Forum itself is built on the caller's
		// thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				forum.forumShow();
			}
		});
	}

	private static native void nativeOnFeedbackInfo(String message, String[] contacts, int unreadCount);
}
