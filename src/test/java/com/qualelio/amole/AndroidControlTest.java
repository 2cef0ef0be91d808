/*
 * Drives AndroidControl's static entry points the way native game code does, then checks the
 * views, dialogs, intents and files they produce under Robolectric. setUp builds a real
 * Cocos2dxActivity and hands AndroidControl its content layout and a GLView whose queueEvent runs
 * at once and counts. That lets each test assert how many results went back to the game. UI work
 * is posted to the main looper, so tests call idle() before they inspect views. Download tests
 * poll with await instead, because the work happens on background threads.
 */
package com.qualelio.amole;

import static com.qualelio.Await.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.qualelio.stub.StubHttpServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** AndroidControl's static methods, called as the native game calls them once the game's activity is up. */
@RunWith(RobolectricTestRunner.class)
public class AndroidControlTest {
	static {
		// As the game's activity does when it is first used.
		System.loadLibrary("molevillage");
	}

	/** The engine's GL view; an event runs at once and is counted once it has ended (its native call made). */
	static class GLView extends Cocos2dxGLSurfaceView {
		int events;

		GLView(Context context) {
			super(context);
		}

		@Override
		public void queueEvent(Runnable r) {
			// Running synchronously keeps callbacks on the calling thread, so assertions right
			// after a click see their effect without idling.
			r.run();
			events++;
		}
	}

	private Activity activity;
	private RelativeLayout layout;
	private GLView glView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		// SystemInfo is given the activity here because later tests look up view ids and the
		// screenshot folder through it.
		SystemInfo.setContext(activity);
		// AndroidControl receives this same layout, and the text field test reads the new field
		// back from its children.
		layout = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		glView = new GLView(activity);
		// Gives the view a 4x2 size, which the screenshot test later expects as the picture's
		// size.
		glView.layout(0, 0, 4, 2);
		// Only the static methods are called afterwards, so the instance is not kept.
		new AndroidControl(activity, layout, glView);
		// These flags are static and outlive a test, so they are reset to known values. The
		// loading test expects isInterceptTouch true before hideLoading, and the screenshot test
		// expects isForceInterceptTouch false before it starts.
		CustomRelativeLayout.isInterceptTouch = true;
		CustomRelativeLayout.isForceInterceptTouch = false;
	}

	@Test
	public void textFieldIsPlacedFilledReadShownHiddenClearedAndRemoved() {
		// As the assertions read them: tag 7, left 10, top 20, width 200, height 40, text size 18,
		// a limit of 5 characters, hint, first text, input class and variation, IME action, then a
		// flag and two strings.
		AndroidControl.createEditText(7, 10, 20, 200, 40, 18, 5, "name", "mole", InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE, true, "message_board_hint",
				"message_board_text");
		idle();
		// The new field is the layout's last child, added after whatever views the layout already
		// held.
		EditText edit = (EditText) layout.getChildAt(layout.getChildCount() - 1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		assertEquals("10 20 200 40", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
		assertEquals(18f, edit.getTextSize(), 0f);
		assertEquals("name", edit.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
		assertEquals(0xFFA0A0A0, edit.getCurrentHintTextColor());
		assertEquals(0xFFFFFFFF, edit.getCurrentTextColor());
		assertEquals("mole", AndroidControl.getEditTextContent(7));
		edit.setText("molehill");
		// The limit of 5 also holds for text set later: "molehill" is cut to "moleh".
		assertEquals("moleh", AndroidControl.getEditTextContent(7));

		// Both calls are queued and run by one idle; the hidden field still reports its new text.
		AndroidControl.setEditTextContent(7, "abc");
		AndroidControl.hideEditText(7);
		idle();
		assertEquals("abc", AndroidControl.getEditTextContent(7));
		assertEquals(View.GONE, edit.getVisibility());
		// showEditText makes the field visible, focuses it and replaces its text with "dig".
		AndroidControl.showEditText(7, true, "dig");
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(edit.hasFocus());
		assertEquals("dig", AndroidControl.getEditTextContent(7));
		// The IME action reaches the game through exactly one GL event.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, glView.events);

		AndroidControl.clearEditText(7);
		AndroidControl.hideAllEditText();
		idle();
		// A cleared field reads "", and so does the tag after removeEditText, so a removed tag
		// never gives null here.
		assertEquals("", AndroidControl.getEditTextContent(7));
		assertEquals(View.GONE, edit.getVisibility());
		AndroidControl.removeEditText(7);
		idle();
		assertNull(edit.getParent());
		assertEquals("", AndroidControl.getEditTextContent(7));
	}

	@Test
	public void actionDialogButtonsReachTheGameAndANewDialogReplacesTheOld() {
		// The second dialog, tag 6, dismisses the first, so only one action dialog is open at a
		// time.
		AndroidControl.showActionDialog(5, "Title", "Message", "Yes", "No");
		idle();
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		AndroidControl.showActionDialog(6, "Title", "Message", "Yes", "No");
		idle();
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		// The negative button closes the dialog and sends one result to the game; the positive
		// button of a later dialog sends the second.
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(second.isShowing());
		assertEquals(1, glView.events);
		AndroidControl.showActionDialog(5, "Title", "Message", "Yes", "No");
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, glView.events);
	}

	@Test
	public void loadingIsShownAndHidden() {
		AndroidControl.showLoading();
		idle();
		// The latest dialog is the loading ProgressDialog. While it shows, touches are
		// intercepted; hideLoading both dismisses it and clears isInterceptTouch.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading…", shadowOf(loading).getMessage().toString());
		assertTrue(CustomRelativeLayout.isInterceptTouch);
		AndroidControl.hideLoading();
		idle();
		assertFalse(loading.isShowing());
		assertFalse(CustomRelativeLayout.isInterceptTouch);
	}

	@Test
	public void updateIsConfirmedWithItsSizeThenDownloadedAndInstalled() throws Exception {
		StubHttpServer server = StubHttpServer.start();
		// A body of 1536 KiB, that is 1,572,864 bytes or 1.5 MiB; the dialogs show it as "1M", so
		// the fraction is dropped.
		final byte[] apk = new byte[1536 * 1024];
		server.route("127.0.0.1", "/update/mole.apk", request -> {
			StubHttpServer.Response response = new StubHttpServer.Response();
			response.body = apk;
			return response;
		});
		// The confirm dialog appears only after background work, so the test waits for it with
		// await rather than idle.
		AndroidControl.startDownload(server.url("/update/mole.apk"), "65793");
		AlertDialog confirm = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Version: 1.1.1\nSize: 1M\nUpdate now?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// No Wi-Fi: the download is confirmed once more.
		AlertDialog network = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The update is 1M, download it over the mobile network?", shadowOf(network).getMessage().toString());
		// One game event has already gone out, after the first confirmation.
		assertEquals(1, glView.events);
		network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent is started once the download has finished off the main thread; await
		// drains the main looper until it appears.
		Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's file URI points at the saved package, whose length must equal every byte
		// served.
		assertEquals(apk.length, new File(install.getData().getPath()).length());
		// The progress dialog is the last one shown: it ends at 100 and is dismissed, and a second
		// game event marks the finished download.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(2, glView.events);
	}

	@Test
	public void missingUpdateShowsTheErrorDialogWhoseRetryAsksAgain() throws Exception {
		final StubHttpServer server = StubHttpServer.start();
		// No route is registered for this path, so the download fails and the error dialog checked
		// below appears.
		AndroidControl.startDownload(server.url("/update/missing.apk"), "65793");
		AlertDialog error = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Download failed", shadowOf(error).getTitle().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a dialog other than the error dialog is the latest; returning null keeps
		// await polling.
		await(() -> ShadowDialog.getLatestDialog() != error ? true : null);
		// Retry fetched the file again, so the path was requested twice in all.
		assertEquals(2, server.requests("/update/missing.apk").size());
	}

	@Test
	public void screenshotPathReachesTheGameAndTouchesAreHeldMeanwhile() {
		// With external storage mounted, the screenshot can be written under SystemInfo's picture
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidControl.takeScreenshot();
		// takeScreenshot raises isForceInterceptTouch before it returns, and the posted work
		// lowers it again, so touches are held while the picture is taken.
		assertTrue(CustomRelativeLayout.isForceInterceptTouch);
		idle();
		assertFalse(CustomRelativeLayout.isForceInterceptTouch);
		// This one call sends two game events.
		assertEquals(2, glView.events);
		File[] shots = new File(SystemInfo.getScreenshotPictureDir()).listFiles();
		assertEquals(1, shots.length);
		Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
		// The saved picture has the 4x2 size that setUp gave the GL view.
		assertEquals("4x2", shot.getWidth() + "x" + shot.getHeight());
	}

	@Test
	public void helpViewShowsThePageFromTheAssetsAndCloses() throws Exception {
		AndroidControl.showHelpView("help.html");
		idle();
		Dialog help = ShadowDialog.getLatestDialog();
		WebView web = (WebView) help.findViewById(SystemInfo.getId("help_webview"));
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		// open throws if help.html is not packaged, so the test also proves that the loaded page
		// exists.
		activity.getAssets().open("help.html").close();
		help.findViewById(SystemInfo.getId("help_close")).performClick();
		// The close view dismisses the dialog at once, with no idle needed.
		assertFalse(help.isShowing());
	}

	@Test
	public void musicBrowserToastAndClosingReachTheirTargets() {
		AndroidControl.onMusicCompletion();
		// The event is counted before any idle, so onMusicCompletion sends it straight to the GL
		// view.
		assertEquals(1, glView.events);
		AndroidControl.openBrowser("http://mole.example/news");
		AndroidControl.showToast("Saved");
		AndroidControl.closeApp();
		// One idle runs the browser launch, the toast and the close that were posted.
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// When the stock browser is present, openBrowser names its BrowserActivity in the intent.
		assertEquals(Intent.ACTION_VIEW + " http://mole.example/news com.android.browser.BrowserActivity",
				browser.getAction() + " " + browser.getDataString() + " " + browser.getComponent().getClassName());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// closeApp is seen here as an "ExitApp" broadcast sent through the application.
		Intent exit = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("ExitApp", exit.getAction());
	}

	@Test
	public void withoutTheStockBrowserALinkOpensInAnother() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mole.example/news"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, browser);
		// Only the other browser resolves the view intent, and with checkActivities on, starting
		// an intent that nothing resolves throws, so openBrowser has to fall back.
		shadowOf(activity.getApplication()).checkActivities(true);
		AndroidControl.openBrowser("http://mole.example/news");
		idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://mole.example/news", opened.getDataString());
		// No component is set: the fallback is a plain ACTION_VIEW intent left to the system to
		// resolve.
		assertNull(opened.getComponent());
	}

	/**
	 * Runs every task already posted to the main looper, which is where AndroidControl's UI work
	 * lands.
	 */
	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
