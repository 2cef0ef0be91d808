/*
 * Checks what GameLauncher.start leaves in place: the keep-screen-on flag, a new AnalyseManager,
 * and plugin work on the GL thread. It also covers the payment login, the browser, forum and share
 * calls that start activities from the game, and the exit receiver that exists only while the game
 * is resumed. The second test runs GameLauncher.main with the argument exit in a separate JVM and
 * reads its log, because the exit receiver ends the whole process.
 */
package com.qualelio.amole.a4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.qualelio.AnalyseMain.AnalyseManager;
import com.qualelio.amole.AndroidControl;
import com.qualelio.amole.FeedBackModule;
import com.qualelio.amole.WeiXinControl;
import com.qualelio.amole.WeiboControl;
import com.qualelio.amole.a4399.wxapi.WXEntryActivity;
import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.model.User;
import com.sj4399.pay.wigdet.OnYjLoginListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The game's start as the launcher does it (the host's part), and the exit broadcast in the launcher's own JVM. */
@RunWith(RobolectricTestRunner.class)
public class MoleVillage4399Test {
	@Test
	public void startCreatesEveryModuleForTheGameAndOnlyTheResumedGameListensForExit() throws Exception {
		// Clears both singletons first, so the non-null instance checked below can only come from
		// this start.
		YjPaymentApi.getInstance().destory();
		AnalyseManager.instance = null;
		ActivityController<MoleVillage4399> controller = GameLauncher.start();
		MoleVillage4399 game = controller.get();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(AnalyseManager.instance);
		// Plugin results run on the game's GL thread.
		FutureTask<Thread> gl = new FutureTask<Thread>(Thread::currentThread);
		FutureTask<Thread> plugin = new FutureTask<Thread>(Thread::currentThread);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(gl);
		PluginWrapper.runOnGLThread(plugin);
		assertSame(gl.get(5, TimeUnit.SECONDS), plugin.get(5, TimeUnit.SECONDS));

		final List<String> users = new ArrayList<String>();
		// The login's uid comes from this property, as the [7] result shows; clearing it in
		// finally keeps it from other tests.
		System.setProperty("sj4399.uid", "7");
		try {
			YjPaymentApi.getInstance().openLogin(new OnYjLoginListener() {
				public void onComplete(User user) {
					users.add(user.getUid());
				}

				public void onCancel() {
				}
			});
		} finally {
			System.clearProperty("sj4399.uid");
		}
		assertEquals("[7]", users.toString());

		assertSame(game, WeiboControl.getActivity());
		AndroidControl.openBrowser("http://mole.example/");
		// Runs what openBrowser queued on the main looper before the started activity is read.
		ShadowLooper.idleMainLooper();
		assertEquals("http://mole.example/", shadowOf(game).getNextStartedActivity().getDataString());
		FeedBackModule.showForum("mole", "1", "s", "2", "3", true);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
		File shot = new File(game.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// A small real PNG in the game's cache gives sendMessageToWX an image file to read.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("wechat.api.level", "1");
		try {
			WeiXinControl.sendMessageToWX(0, shot.getPath(), "");
		} finally {
			System.clearProperty("wechat.api.level");
		}
		assertEquals(WXEntryActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		Intent exit = new Intent("ExitApp");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(exit));
		controller.pause();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(exit));
	}

	/** The exit receiver ends the process: the launcher runs in its own JVM and sends the broadcast once resumed. */
	@Test
	public void exitBroadcastEndsTheGame() throws Exception {
		File log = File.createTempFile("game", ".log");
		log.deleteOnExit();
		// The child gets the same class path and library path as this JVM, so it finds the same
		// classes and native libraries.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Drobolectric.usePreinstrumentedJars=false", GameLauncher.class.getName(), "exit")
				.redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = process.waitFor(90, TimeUnit.SECONDS);
		// Kills the child if it is still running and waits for it, so exitValue below cannot throw
		// for a live process.
		process.destroyForcibly().waitFor();
		String out = new String(Files.readAllBytes(log.toPath()));
		assertTrue("timed out: " + out, ended);
		// 0 means the process ended inside the broadcast, since GameLauncher.run throws right
		// after it and main then exits with 1.
		assertEquals(out, 0, process.exitValue());
		int resumed = out.indexOf("launcher: MoleVillage4399 resumed");
		int service = out.indexOf("launcher: service " + LocalNotificationService4399.ACTION_CANCEL_ALL_ALARM);
		// The order matters: resumed first, then the cancel-all service the resume queued, then
		// the broadcast.
		assertTrue(out, resumed >= 0 && service > resumed && out.indexOf("launcher: broadcast ExitApp") > service);
	}
}
