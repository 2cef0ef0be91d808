/*
 * Opens an account page through an ACTION_VIEW intent, putting in the game id held by the
 * QualelioLogin singleton. When uid and sess are both non-empty, sess is Base64-decoded and turned
 * into text by Util.byte2hex before it goes into the query string with uid. Otherwise only the
 * game id is sent.
 */
package com.qualelio.pwdlogin.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.qualelio.pwdlogin.common.Util;

public class AccountManager {
	

    public static void accountManagerPageShow(Activity activity, String uid, String sess) {
    	int gid = QualelioLogin.getInstance().getGameId();
        String urlString;
        // If either value is null or empty, the page is opened with gid alone.
        if (null == uid || null == sess || "".equals(uid) || "".equals(sess)) {
            urlString = "http://maccount.portal.example/?gid=" + gid;
        } else {
			String session = Util.byte2hex(Base64.decode(sess, Base64.DEFAULT));
        	
            urlString = "https://maccount.portal.example/?uid=" + uid + "&gid=" + gid + "&session=" + session;
        }
        // If no installed app handles a web address, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        activity.startActivity(intent);
    }
    /**
     * Both branches set the same fixed page address, so this variant always opens the same page.
     */
    public static void accountManagerPageShowComputer(Activity activity, String uid, String sess) {
    	int gid = QualelioLogin.getInstance().getGameId();
        String urlString;
        if (null == uid || null == sess || "".equals(uid) || "".equals(sess)) {
            urlString = "http://account.portal.example/";
        } else {
			String session = Util.byte2hex(Base64.decode(sess, Base64.DEFAULT));
        	
            urlString = "http://account.portal.example/";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        activity.startActivity(intent);
    }
}
