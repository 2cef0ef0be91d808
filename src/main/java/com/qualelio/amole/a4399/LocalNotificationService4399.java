/*
 * Schedules, cancels and delivers the game's local notifications, storing each as a
 * NotificationItem in the application's NotificationData and keying it by type. Each request is an
 * intent whose action picks one of four paths, handled one at a time on the IntentService worker
 * thread. Setting one stores the item and arms an RTC_WAKEUP alarm whose PendingIntent is keyed by
 * the type. When the alarm fires it comes back here, shows the text unless the game activity is on
 * top, and removes the item. Set-all re-arms alarms from the store, and cancel-all disarms them
 * and empties it.
 */
package com.qualelio.amole.a4399;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualelio.amole.NotificationData;
import com.qualelio.amole.NotificationItem;
import com.qualelio.amole.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationService4399 extends IntentService {
	
	private static final String TAG = "Notification";
	
	/**
	 * The boot receiver and the activity build their intents from these same literal strings, so a
	 * change here must be made there too.
	 */
	public static final String ACTION_SET_ALL_ALARM = "com.qualelio.amole.a4399.ACTION_SET_ALL_ALARM";
	public static final String ACTION_CANCEL_ALL_ALARM = "com.qualelio.amole.a4399.ACTION_CANCEL_ALL_ALARM";
	public static final String ACTION_ON_ALARM = "com.qualelio.amole.a4399.ACTION_ON_ALARM";
	public static final String ACTION_SET_ONE_ALARM = "com.qualelio.amole.a4399.ACTION_SET_ONE_ALARM";
	
	private static final String ACTIVITY_NAME = "com.qualelio.amole.a4399.MoleVillage4399";

	public LocalNotificationService4399() {
		// The string only names the IntentService worker thread.
		super("LocalNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Any action not listed below is ignored.
		if (action.equals(ACTION_SET_ALL_ALARM)) {
			setAllAlarm();
		} else if (action.equals(ACTION_CANCEL_ALL_ALARM)) {
			cancelAllAlarm();
		} else if (action.equals(ACTION_ON_ALARM)) {
			onAlarm(intent);
		} else if (action.equals(ACTION_SET_ONE_ALARM)) {
			setOneAlarm(intent);
		}
	}
	
	/**
	 * Re-arms an alarm at the saved time for every stored item without changing the store. Each
	 * PendingIntent uses the type as its request code, so each type owns one alarm, and arming it
	 * again replaces the earlier one.
	 */
	private void setAllAlarm() {
		MoleVillageApplication4399 app = (MoleVillageApplication4399) getApplication();
		NotificationData notificationData = app.getNotificationData();
		ArrayList<NotificationItem> notifications = notificationData.queryAll();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		for (NotificationItem item : notifications) {
			Intent intent = new Intent(getApplicationContext(), LocalNotificationService4399.class);
			intent.setAction(ACTION_ON_ALARM);
			intent.putExtra("type", item.type);
            PendingIntent pendingIntent = PendingIntent.getService(this, item.type, intent, 0);
            
            // RTC_WAKEUP reads item.time as wall-clock milliseconds since the epoch and wakes the
            // device when the alarm is due.
            alarmManager.set(AlarmManager.RTC_WAKEUP, item.time, pendingIntent);
		}
	}
	
	/**
	 * Cancels the alarm of every stored type and then empties the store, so set-all re-arms
	 * nothing until setOneAlarm stores new items.
	 */
	private void cancelAllAlarm() {
		MoleVillageApplication4399 app = (MoleVillageApplication4399) getApplication();
		NotificationData notificationData = app.getNotificationData();
		ArrayList<NotificationItem> notifications = notificationData.queryAll();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		for (NotificationItem item : notifications) {
			// No type extra is added here because PendingIntent matching ignores extras. The same
			// action, component and request code are enough to find the alarm that setAllAlarm or
			// setOneAlarm armed.
			Intent intent = new Intent(getApplicationContext(), LocalNotificationService4399.class);
			intent.setAction(ACTION_ON_ALARM);
            PendingIntent pendingIntent = PendingIntent.getService(this, item.type, intent, 0);
            
            alarmManager.cancel(pendingIntent);
		}
		
		// This must come after the loop, which needs the stored types to rebuild each
		// PendingIntent.
		notificationData.clear();
	}
	
	/**
	 * Inserts or updates by type. A second request for type 3 replaces both the stored item and,
	 * through the same request code, its pending alarm, so only the latest time and text remain.
	 * Missing extras default to type 0 and time 0.
	 */
	private void setOneAlarm(Intent intent) {
		int type = intent.getIntExtra("type", 0);
		long time = intent.getLongExtra("time", 0);
		String title = intent.getStringExtra("title");
		String txt = intent.getStringExtra("txt");
		
		Log.e(TAG, "Set Alarm Type: " + type);
		
		MoleVillageApplication4399 app = (MoleVillageApplication4399) getApplication();
		NotificationData notificationData = app.getNotificationData();
		NotificationItem itemExist = notificationData.query(type);
		NotificationItem item = new NotificationItem(type, time, title, txt);
		if (itemExist != null) {
			notificationData.update(item);
		} else {
			notificationData.insert(item);
		}
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(getApplicationContext(), LocalNotificationService4399.class);
		alarmIntent.setAction(ACTION_ON_ALARM);
		alarmIntent.putExtra("type", type);
        PendingIntent pendingIntent = PendingIntent.getService(this, type, alarmIntent, 0);
        
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}
	
	/**
	 * If the item for this type was removed after the alarm was armed, nothing is shown. Otherwise
	 * it is deleted whether or not it was shown, so a later set-all won't re-arm it.
	 */
	private void onAlarm(Intent intent) {
		int type = intent.getExtras().getInt("type", 0);
		Log.e(TAG, "Alarm Type: " + type);

		MoleVillageApplication4399 app = (MoleVillageApplication4399) getApplication();
		NotificationData notificationData = app.getNotificationData();
		NotificationItem item = notificationData.query(type);
		if (item != null) {
			if (!isTopActivy(ACTIVITY_NAME)) {
				showNotification(item.title, item.text);
			}
			
			notificationData.delete(type);
		}
	}
	
	/**
	 * Every notification uses id 0, so a new one replaces any that is still showing.
	 * FLAG_AUTO_CANCEL removes it when tapped, and its content intent targets MoleVillage4399.
	 */
	private void showNotification(String title, String txt) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// SystemInfo resolves the icon by name. The application sets SystemInfo's context at
		// startup, so this runs even in a process where the activity never started.
		int resId = SystemInfo.getDrawableId("mole_icon");
		Notification notif = new Notification(resId, txt, System.currentTimeMillis());
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent i = new Intent(LocalNotificationService4399.this, MoleVillage4399.class);
		PendingIntent pi = PendingIntent.getActivity(LocalNotificationService4399.this, 0, i, 0);

		notif.setLatestEventInfo(getApplicationContext(), title,  txt, pi);
		mNotificationManager.notify(0, notif);
	}
	
	/**
	 * Asks ActivityManager for the single most recent task and compares the full class name of its
	 * top activity with activityName. Returns false when no task list comes back.
	 */
	private boolean isTopActivy(String activityName) {
		boolean ret = false;
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		String className = null;
		if (list != null) {
			className = list.get(0).topActivity.getClassName();
			Log.e(TAG, className);
		}
		if (className == null) {
			ret = false;
		} else {
			ret = activityName.equals(className);
		}
		return ret;
	}
}
