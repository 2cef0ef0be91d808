/*
 * Runs the Weibo sharing flows. WeiboControl.shareWeibo starts a share screen, type 2 for
 * SinaWeiboActivity and type 1 for TencentWeiboActivity, which shows the text and a halved preview
 * of the picture and posts when pressed. The weibo.* and tencent.weibo.* system properties supply
 * the sign-in token and expiry. They are cleared after each test, so the next test starts signed
 * out. A 700x700 PNG is written for every test.
 */
package com.qualelio.amole;

import static com.qualelio.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualelio.amole.a4399.GameLauncher;
import com.qualelio.amole.a4399.R;
import com.qualelio.amole.a4399.wbapi.SinaWeiboActivity;
import com.qualelio.amole.a4399.wbapi.TencentWeiboActivity;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity game;
	private String picture;

	@Before
	public void setUp() throws IOException {
		System.loadLibrary("molevillage");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		WeiboControl.setActivity(game);
		File file = folder.newFile("shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture = file.getPath();
	}

	@After
	public void tearDown() {
		System.clearProperty("weibo.access_token");
		System.clearProperty("weibo.expires_in");
		System.clearProperty("tencent.weibo.access_token");
		System.clearProperty("tencent.weibo.expires_in");
	}

	@Test
	public void aMissingPictureOpensNothing() throws Exception {
		// GameLauncher starts the whole game, whose GL view takes the queued call below.
		Activity mole = GameLauncher.start().get();
		// the game calls from its GL thread
		Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> WeiboControl.shareWeibo(2, picture + ".gone", "hello"));
		// The toast names the missing path, and no share screen is started.
		await(() -> ("图片不存在 path = " + picture + ".gone").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(mole).getNextStartedActivity());
	}

	@Test
	public void sinaWeiboAuthorisesUploadsAndReports() throws Exception {
		System.setProperty("weibo.access_token", "sina-token");
		System.setProperty("weibo.expires_in", "3600");
		// With a token in the properties, the screen signs in at once and reports it by toast.
		Activity first = open(2, SinaWeiboActivity.class);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		share(first, "hello");
		// A successful share both shows a toast and finishes the screen; await covers the upload
		// done off the main thread.
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && first.isFinishing());

		Activity second = open(2, SinaWeiboActivity.class);
		// Empty text fails, and the screen stays open for another try.
		share(second, "");
		await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());

		// the sign-in is cancelled this time: the stored token shares
		System.clearProperty("weibo.access_token");
		// With only the expiry left set, sign-in is cancelled, yet the share still succeeds.
		Activity third = open(2, SinaWeiboActivity.class);
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		share(third, "again");
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && third.isFinishing());
	}

	@Test
	public void tencentWeiboAuthorisesUploadsAndReports() {
		// Without a token, the screen shows a toast and starts the Authorize activity.
		Activity first = open(1, TencentWeiboActivity.class);
		assertEquals("请先授权", ShadowToast.getTextOfLatestToast());
		Intent signIn = shadowOf(first).getNextStartedActivity();
		assertEquals(Authorize.class.getName(), signIn.getComponent().getClassName());
		System.setProperty("tencent.weibo.access_token", "qq-token");
		System.setProperty("tencent.weibo.expires_in", "3600");
		// Running Authorize after the properties are set completes the sign-in, so the share below
		// succeeds without any await.
		Robolectric.buildActivity(Authorize.class, signIn).setup();
		share(first, "hello");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());

		Activity second = open(1, TencentWeiboActivity.class);
		// Still signed in from the first share, the second screen starts no sign-in.
		assertNull(shadowOf(second).getNextStartedActivity());
		share(second, "");
		// Empty text gives an error toast and leaves the screen open.
		assertEquals("发生异常", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	/** Opens the Weibo screen as the game does, and checks it shows the text and the picture, halved to fit. */
	private Activity open(int shareType, Class<? extends Activity> screen) {
		WeiboControl.shareWeibo(shareType, picture, "hello");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ((EditText) activity.findViewById(R.id.content)).getText().toString());
		ImageView image = (ImageView) activity.findViewById(R.id.pwdManagerRL);
		// The 700-pixel picture is halved to 350.
		assertEquals(350, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		return activity;
	}

	private static void share(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.content)).setText(text);
		activity.findViewById(R.id.tm_account_pwd_edittext).performClick();
		// Runs the work the click posted to the main thread, before the caller checks toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
