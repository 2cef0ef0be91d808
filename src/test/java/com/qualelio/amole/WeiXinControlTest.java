/*
 * Sends a picture through WeiXinControl to a chat session and to the timeline, and checks the
 * requests recorded in WXAPIFactory.sent. setUp creates an AndroidControl with no GL view, gives
 * WeiXinControl the activity, registers, clears earlier requests and writes a 300x300 PNG to
 * share. The system property wechat.api.level sets the installed app's API level for each test and
 * is cleared afterwards, so one test's level never leaks into another.
 */
package com.qualelio.amole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.qualelio.amole.a4399.R;
import com.qualelio.amole.a4399.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

@RunWith(RobolectricTestRunner.class)
public class WeiXinControlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity game;
	private String picture;

	@Before
	public void setUp() throws IOException {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		new AndroidControl(game, new RelativeLayout(game), null);
		WeiXinControl.setActivity(game);
		WeiXinControl.regToWx();
		// The sent list is static, so requests from earlier tests, and anything sent while
		// registering, are cleared here.
		WXAPIFactory.sent.clear();
		File file = folder.newFile("shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture = file.getPath();
	}

	@After
	public void tearDown() {
		System.clearProperty("wechat.api.level");
	}

	@Test
	public void sendsAWebpageToASessionAndTheImageToTheTimeline() {
		System.setProperty("wechat.api.level", "0x21020001");
		// Scene 0 goes to a chat as a web page, and scene 1 goes to the timeline as the picture
		// itself.
		WeiXinControl.sendMessageToWX(0, picture, "text");
		WeiXinControl.sendMessageToWX(1, picture, "text");
		SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
		assertTrue(((WXWebpageObject) session.message.mediaObject).webpageUrl.startsWith("http"));
		assertEquals(game.getString(R.string.sms_error_pdu), session.message.title);
		Bitmap thumb = BitmapFactory.decodeByteArray(session.message.thumbData, 0, session.message.thumbData.length);
		// From the 300x300 picture the web page gets a 90x60 thumbnail.
		assertEquals(90, thumb.getWidth());
		assertEquals(60, thumb.getHeight());
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals(picture, ((WXImageObject) timeline.message.mediaObject).imagePath);
		assertTrue(timeline.message.thumbData.length > 0);
		// WeChat answers each share by opening WXEntryActivity.
		assertEquals(WXEntryActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendsNothingToAWeChatTooOldForTheTimelineOrWithoutThePicture() {
		// A level one below the other test's; at this level a timeline share only shows a toast
		// and sends nothing.
		System.setProperty("wechat.api.level", "0x21020000");
		WeiXinControl.sendMessageToWX(1, picture, "text");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.sms_error_radio_off), ShadowToast.getTextOfLatestToast());
		// A path with no file sends nothing, even to a chat.
		WeiXinControl.sendMessageToWX(0, picture + ".gone", "text");
		assertTrue(WXAPIFactory.sent.isEmpty());
	}
}
