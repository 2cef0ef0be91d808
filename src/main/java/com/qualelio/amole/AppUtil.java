/*
 * Stateless static helpers: PNG encoding and downsampled decoding of bitmaps, and a connectivity
 * check through ConnectivityManager.
 */
package com.qualelio.amole;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers of the sharing screens: pictures and the network state.
 */
public class AppUtil {
	/** The game sets it false when it starts. */
	public static boolean isDebugMode = true;

	/** The bitmap as PNG bytes; recycled afterwards when needRecycle is true. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compressing must come before recycle, since a recycled bitmap has no pixels left; PNG is
		// lossless, so the quality value has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * The picture at path, decoded at the largest power-of-two reduction that still covers width x height;
	 * null when it can't be read.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while half the current size still covers the target: for a 1000x800 file and
		// 200x200 it goes 1, 2, 4 and stops at 4 because 1000/8 is 125, giving 250x200.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** True when a network is connected. */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, which counts as offline.
		return info != null && info.isConnected();
	}
}
