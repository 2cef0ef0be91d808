/*
 * Checks that a notification kept in the app's store survives a restart. BOOT_COMPLETED reaches
 * BootReceiver4399, which starts LocalNotificationService4399 to re-arm an alarm at the stored
 * time. Delivering that alarm later posts the notification, although the game's activity never
 * ran. Services are run by hand through run, and the activity manager's top task is set so that
 * the game is not in front.
 */
package com.qualelio.amole.a4399;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qualelio.amole.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;

/** After a restart: the process holds the application alone, the game's activity never ran (a JVM of its own, pom). */
@RunWith(RobolectricTestRunner.class)
public class BootReceiver4399Test {
	@Test
	public void aStoredNotificationIsReArmedAtBootAndPostedWithNoActivity() {
		MoleVillageApplication4399 app = (MoleVillageApplication4399) RuntimeEnvironment.getApplication();
		// Ten minutes ahead (600000 ms), so the re-armed alarm lies in the future.
		long time = System.currentTimeMillis() + 600000;
		// The device restarts: its alarms are gone, the store stays.
		app.getNotificationData().insert(new NotificationItem(2, time, "Crops", "Ready"));
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The manifest must route the boot broadcast to this receiver first; calling onReceive
		// directly below would pass even without that entry.
		assertEquals(BootReceiver4399.class.getName(), app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		new BootReceiver4399().onReceive(app, boot);
		// The receiver only starts the service; running the service is what re-arms the alarm, at
		// exactly the stored time checked next.
		run(shadowOf(app).getNextStartedService());
		ScheduledAlarm rearmed = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(time, rearmed.triggerAtTime);

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A launcher on top means the game is not in front, which is the case where firing posts
		// the notification rather than dropping it.
		task.topActivity = new ComponentName(app, "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		run(shadowOf(rearmed.operation).getSavedIntent());
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Crops", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Runs the intent in the service, as its worker thread would. */
	private static void run(Intent intent) {
		Robolectric.buildService(LocalNotificationService4399.class, intent).create().get().onHandleIntent(intent);
	}
}
