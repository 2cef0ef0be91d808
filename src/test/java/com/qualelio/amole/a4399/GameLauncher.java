/*
 * Drives the game's startup as a host would. start brings up StubHttpServer and FeedbackServer,
 * takes MoleVillage4399 to resumed, then runs every service the start queued, printing one
 * launcher: line per step. main runs the run test through JUnitCore in the same JVM and hands its
 * exit flag over through the game.exit system property.
 * MoleVillage4399Test.exitBroadcastEndsTheGame reads these printed lines back from a child
 * process.
 */
package com.qualelio.amole.a4399;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qualelio.stub.FeedbackServer;
import com.qualelio.stub.StubHttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, doing the host's part: the stand-in servers and the proxy setting, the game's
 * activity taken to resumed, the services it starts run. Prints the app's log and each step; the native stand-in
 * writes its calls to stderr. Run with `mvn test -Dtest=GameLauncher`, or as a program (README); the program's
 * argument "exit" sends the exit broadcast once the game is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	public static void main(String[] args) {
		// True only when the first argument is exactly exit; Boolean.getBoolean in run reads it
		// back from the same JVM.
		System.setProperty("game.exit", String.valueOf(args.length > 0 && args[0].equals("exit")));
		Result result = JUnitCore.runClasses(GameLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Status 0 only when the test passed, so a parent process can tell the outcome from the
		// exit value alone.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Sends the Android log to stdout, interleaved with the launcher lines.
		ShadowLog.stream = System.out;
		MoleVillage4399 game = start().get();
		if (Boolean.getBoolean("game.exit")) {
			say("broadcast ExitApp");
			game.sendBroadcast(new Intent("ExitApp"));
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if the broadcast did not end the process, so getting this far counts as
			// a failure.
			throw new AssertionError("the game is still running");
		}
	}

	/** The host's part, up to the game resumed and the services it started run. */
	public static ActivityController<MoleVillage4399> start() throws Exception {
		StubHttpServer.start();
		FeedbackServer.start();
		say("HTTP proxy " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort")
				+ ", feedback server " + System.getProperty("feedback.host") + ":" + System.getProperty("feedback.port"));
		ActivityController<MoleVillage4399> game = Robolectric.buildActivity(MoleVillage4399.class).setup();
		say(MoleVillage4399.class.getSimpleName() + (game.get().isResumed() ? " resumed" : " not resumed"));
		// Polls until the queue is empty, so services started while an earlier one ran are handled
		// too.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			say("service " + intent.getAction());
			Robolectric.buildService(LocalNotificationService4399.class, intent).create().get().onHandleIntent(intent);
		}
		return game;
	}

	private static void say(String text) {
		System.out.println("launcher: " + text);
	}
}
