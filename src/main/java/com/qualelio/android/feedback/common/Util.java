/*
 * Static helpers for the feedback screens: toasts from any thread, device and app identifiers,
 * timestamp formatting and picture download.
 */
package com.qualelio.android.feedback.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	/**
	 * Shows a toast on the main thread: the services call this from their reply callbacks and from
	 * TransportSession's send thread.
	 */
	public static void myToast(final Context context, final String text, final int duration) {
		// On the main thread the toast shows at once; on any other thread a Handler on the main
		// looper posts it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * The device's ANDROID_ID, which the support server gets as the user's identify; "" when there
	 * is none.
	 */
	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The app's versionCode, 0 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// Any failure, such as the package not being found, yields 0 instead of an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A timestamp in seconds as local date and time.
	 */
	public static String timeStamp2string(long timestamp) {
		// Seconds are multiplied by 1000 for Date; for example, 86400 prints one day after the
		// epoch, in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp * 1000));
	}

	/**
	 * Loads a picture; null when it can't be fetched or decoded. Call it off the main thread.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// decodeStream gives null for data that isn't a picture; the finally block
				// disconnects only after the decode has read the stream.
				return BitmapFactory.decodeStream(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Malformed URLs and network errors also end here and return null.
			return null;
		}
	}
}
