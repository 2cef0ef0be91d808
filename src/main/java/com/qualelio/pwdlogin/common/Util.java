/*
 * Static helpers for the account code: resource lookup, form POST over HTTP, JSON field reads, MD5
 * hashing and SIM queries. httpPost is the one place network I/O happens. It reads its timeout
 * from QualelioLogin, which must be initialised first. It writes the session cookie of a code
 * request into VfcodeManager.sessionId, and later posts send that cookie back.
 */
package com.qualelio.pwdlogin.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.qualelio.pwdlogin.service.QualelioLogin;
import com.qualelio.pwdlogin.service.VfcodeManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class Util {

	/** The id of the app's resource of this name and type ("layout", "id", "drawable", "style"). */
	public static int getResId(Context context, String name, String type) {
		// getIdentifier returns 0 when the app has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Posts the fields as a form and answers the body, or "NET_ERROR" when the server can't be
	 * reached or answers an error status. A session id goes along as the cookie; the code request
	 * (type "vfcode") opens the session, whose cookie is kept in VfcodeManager.sessionId for the
	 * posts that follow it.
	 */
	public static String httpPost(String url, Map<String, String> params, String sessionId, String type) {
		HttpURLConnection conn = null;
		try {
			// Builds the URL-encoded body. For example, {user: "a b", pwd: null} gives
			// "user=a+b&pwd=", so a null value is sent as empty. The field order follows the map's
			// iteration order.
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A timeout of 0 means wait forever, which is what an uninitialised QualelioLogin
			// gives.
			conn.setConnectTimeout(QualelioLogin.getInstance().getTimeout());
			conn.setReadTimeout(QualelioLogin.getInstance().getTimeout());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", sessionId);
			}
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, counts as a network error and
			// no body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "NET_ERROR";
			}
			String cookie = conn.getHeaderField("Set-Cookie");
			if ("vfcode".equals(type) && cookie != null) {
				// Keeps only the name=value part. For example, "sid=abc; path=/" is stored as
				// "sid=abc". Posts of any other type leave the stored session alone.
				VfcodeManager.sessionId = cookie.split(";")[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4 KB chunks until read returns -1, then decodes the body as UTF-8.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "NET_ERROR";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The value of key in the JSON object, or "" when it is absent or the text is no object. */
	public static String doJson(String json, String key) {
		try {
			// optString turns non-string values into text, so a numeric result of 0 reads as "0".
			// That is what AccountPost compares against.
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	public static String MD5(String text) {
		try {
			return byte2hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex of the bytes. */
	public static String byte2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes at two digits. For example, -1 prints as
			// "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a ready SIM counts. An absent, locked or unknown SIM gives false.
		return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** The device's own number as the SIM gives it, or null when it can't be read. */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The carrier may not store the number, in which case this can also return null or an
			// empty string.
			return manager.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}
