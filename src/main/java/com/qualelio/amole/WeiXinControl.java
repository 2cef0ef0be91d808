/*
 * Shares a picture to WeChat through a static IWXAPI handle. The calls must run in order:
 * setActivity supplies the activity, regToWx creates and registers the handle with
 * MoleVillageConstant.APP_ID, and only then can sendMessageToWX read the supported API version and
 * send. shareType 0 sends a webpage message to a chat session, and shareType 1 sends the image
 * itself to the timeline; both attach a 90x60 thumbnail decoded from the same file. An unsupported
 * version shows a toast and stops, and a missing picture file stops without notice.
 */
package com.qualelio.amole;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.qualelio.amole.a4399.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class WeiXinControl {
	private static IWXAPI api;
	private static Activity activity;
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final int THUMB_SIZE_WIDTH = 90;
	private static final int THUMB_SIZE_HEIGHT = 60;
	/**
	 * The lowest getWXAppSupportAPI value accepted for timeline sharing; anything lower makes
	 * sendMessageToWX show a toast and return.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	public static void setActivity(Activity theActivity) {
		activity = theActivity;
	}
	
	public static void regToWx() {
		api = WXAPIFactory.createWXAPI(activity, MoleVillageConstant.APP_ID, true);
		api.registerApp(MoleVillageConstant.APP_ID);
        Log.e("register", "2222222");
	}
	
	public static void sendMessageToWX(int shareType, String picturePath, String textContent) {
		// Read before any other check, so api must already exist from regToWx or this call throws.
		int apiVersion = api.getWXAppSupportAPI();
        // Session is the default scene. A shareType other than 0 or 1 keeps it and passes the file
        // check, but then sends nothing because neither build branch matches.
        int scene = SendMessageToWX.Req.WXSceneSession;
		
		// 1: timeline, 0: session
		if (1 == shareType) {
            if (apiVersion < TIMELINE_SUPPORTED_VERSION) {
            	AndroidControl.showToast(activity.getString(R.string.sms_error_radio_off));
            	Log.e("apiVersion", "apiVersion = " + Integer.toHexString(apiVersion));
            	return;
            }
            Log.e("apiVersion", "apiVersion = " + Integer.toHexString(apiVersion));
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }else if (0 == shareType) {
        	// Session sharing only needs a version of at least 1; 0 or below gets the same toast
        	// as the timeline case.
        	if (apiVersion < 0x1) {
        		AndroidControl.showToast(activity.getString(R.string.sms_error_radio_off));
                return;
            }
            Log.e("apiVersion", "apiVersion = " + Integer.toHexString(apiVersion));
            scene = SendMessageToWX.Req.WXSceneSession;
        }
		
		File file = new File(picturePath);
		// Checked after the version checks, so a version that is too old still shows a toast even
		// when the picture is absent.
		if (!file.exists()) {
        	return;
        }
		if (0 == shareType) {			
			WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = "http://game.example/download/index.html";
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        msg.title = activity.getString(R.string.sms_error_pdu);
	        msg.description = activity.getString(R.string.sms_reach_client);         
	        Bitmap bmp = BitmapFactory.decodeFile(picturePath);
	        Log.e("sendsucess", "picturePath="+picturePath);
	        // Scales to exactly 90x60 whatever the source aspect ratio, so a 1280x720 screenshot
	        // is squeezed to 90x60. The full bitmap is recycled right after, because only the
	        // thumbnail is kept.
	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
	        bmp.recycle();
	        msg.thumbData = AppUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("webpage");
	        req.message = msg;
	        req.scene = scene;
	        api.sendReq(req);
		}else if (1 == shareType) {
	        WXImageObject imgObj = new WXImageObject();
            // The image is passed by file path, so the file must still exist when the receiving
            // app reads it; the bitmap decoded below only feeds the thumbnail.
            imgObj.setImagePath(picturePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.title = "Mole World";
            msg.description = "kdjshcvjdkscfhdklfjd";
            Log.e("sendsucess", "textcontent="+textContent);
            Bitmap bmp = BitmapFactory.decodeFile(picturePath);
            Log.e("sendsucess", "picturePath="+picturePath);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT,true);
            bmp.recycle();
            msg.thumbData = AppUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }
		Log.e("sendsucess", "11111111111111");
	}
	
	
	private static String buildTransaction(final String type) {
        // Gives a unique-per-millisecond tag, e.g. "img" becomes "img" followed by the current
        // millisecond count; a null type yields the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
