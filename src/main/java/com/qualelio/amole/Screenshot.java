/*
 * Captures the GL frame in two steps across threads, passing width, height and pixels through
 * static fields between them. The GL-thread step fills these fields and asks AndroidControl to
 * continue; the main-thread step converts, writes and reports, then drops the pixels.
 */
package com.qualelio.amole;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

/**
 * The game's screenshot. doScreenshot reads the GL frame on the GL thread, then has the main thread run
 * onScreenshotCompleted, which writes it as a PNG under the pictures folder and hands the path to the game
 * ("" when nothing could be written).
 */
public class Screenshot {
	private static int width;
	private static int height;
	private static int[] pixels;

	public static void doScreenshot() {
		final GLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				width = view.getWidth();
				height = view.getHeight();
				// glReadPixels must run on the GL thread that owns the context, hence queueEvent;
				// the buffer holds one int per pixel.
				IntBuffer buffer = IntBuffer.allocate(width * height);
				GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
				pixels = buffer.array();
				AndroidControl.saveOpenglPixelToFile();
			}
		});
	}

	public static void onScreenshotCompleted() {
		String path = "";
		String dir = SystemInfo.getScreenshotPictureDir();
		if (dir != null && pixels != null && width > 0 && height > 0) {
			// GL rows run bottom-up, each pixel the bytes R, G, B, A (the int 0xAABBGGRR on these little-endian
			// devices); a Bitmap wants rows top-down in ARGB.
			int[] colors = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row y of the bitmap comes from GL row height-1-y: with a height of 2, bitmap
					// row 0 reads the second GL row.
					int p = pixels[(height - 1 - y) * width + x];
					// Keeps alpha and green and swaps red with blue, so 0xAABBGGRR becomes
					// 0xAARRGGBB; the mask after >> 16 drops any sign bits.
					colors[y * width + x] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
			File file = new File(dir, "molevillage_" + System.currentTimeMillis() + ".png");
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				path = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared on both paths, so a completion with no fresh capture reports "" instead of
		// reusing an old frame.
		pixels = null;
		AndroidControl.onTakeScreenShotCompleted(path);
	}
}
