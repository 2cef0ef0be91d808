/*
 * Tests the local-notification path. AndroidControl.setNotification makes the service store a row
 * and arm an alarm. Delivering the alarm's intent posts the notification only when the game is not
 * in front, and deletes the row either way. Resuming the game cancels every alarm and empties the
 * store. setUp resumes a fresh game and consumes the cancel-all start that resume queues, so each
 * test begins with no pending service. frontActivity sets which activity the activity manager
 * reports on top.
 */
package com.qualelio.amole.a4399;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qualelio.amole.AndroidControl;
import com.qualelio.amole.NotificationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;

/** The game's local notifications: armed by the native game, stored, fired, cancelled on resume (BootReceiver4399Test: re-armed on boot). */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationService4399Test {
	private MoleVillageApplication4399 app;
	private NotificationData store;
	private AlarmManager alarms;
	private ActivityController<MoleVillage4399> game;

	@Before
	public void setUp() {
		app = (MoleVillageApplication4399) RuntimeEnvironment.getApplication();
		store = app.getNotificationData();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		game = Robolectric.buildActivity(MoleVillage4399.class).setup();
		// Resuming the game cancels all alarms.
		assertEquals(LocalNotificationService4399.ACTION_CANCEL_ALL_ALARM, runNextService().getAction());
	}

	@Test
	public void notificationIsStoredAndFiresOnceButNotWhileTheGameIsInFront() {
		long before = System.currentTimeMillis();
		arm(3, "Crops", "Your crops are ready");
		assertEquals("Crops Your crops are ready", store.query(3).title + " " + store.query(3).text);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The service computes the trigger from the clock while it runs, so it must fall between
		// before+600000 and now+600000: the 600 seconds passed by arm become 600000 ms.
		assertTrue(alarm.triggerAtTime >= before + 600000 && alarm.triggerAtTime <= System.currentTimeMillis() + 600000);

		// With the game on top, firing drops the notification, yet the row is still deleted.
		frontActivity(MoleVillage4399.class.getName());
		run(shadowOf(alarm.operation).getSavedIntent());
		assertNull(notification());
		assertNull(store.query(3));

		arm(3, "Crops", "Your crops are ready");
		frontActivity("com.android.launcher.Launcher");
		run(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
		Notification posted = notification();
		assertEquals("Crops", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your crops are ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the game's activity.
		assertEquals(MoleVillage4399.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(store.query(3));
		// Fired once: a second delivery of the same alarm finds no row.
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		run(shadowOf(alarm.operation).getSavedIntent());
		assertNull(notification());
	}

	@Test
	public void resumeCancelsEveryAlarm() {
		arm(1, "Mail", "A letter came");
		arm(2, "Crops", "Ready");
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// Pausing and resuming queues another cancel-all start, which runNextService then runs.
		game.pause().resume();
		runNextService();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, store.queryAll().size());
	}

	/** The native game asks for a notification in ten minutes; the service it starts stores and arms it. */
	private void arm(int type, String title, String text) {
		AndroidControl.setNotification(type, 600, title, text);
		// Lets the work setNotification queued on the main looper run, so the service start exists
		// before runNextService takes it.
		shadowOf(getMainLooper()).idle();
		assertEquals(LocalNotificationService4399.ACTION_SET_ONE_ALARM, runNextService().getAction());
	}

	private Intent runNextService() {
		Intent intent = shadowOf(app).getNextStartedService();
		run(intent);
		return intent;
	}

	/** Runs an intent in the service the manifest resolves it to, as the service's worker thread would. */
	private void run(Intent intent) {
		// Resolving through the package manager checks that the manifest maps this action to the
		// service before it is run.
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		assertEquals(LocalNotificationService4399.class.getName(), name);
		Robolectric.buildService(LocalNotificationService4399.class, intent).create().get().onHandleIntent(intent);
	}

	private void frontActivity(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}
}
