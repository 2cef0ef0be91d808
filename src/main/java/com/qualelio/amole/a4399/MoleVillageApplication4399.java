package com.qualelio.amole.a4399;

import android.app.Application;

import com.qualelio.amole.NotificationData;
import com.qualelio.amole.SystemInfo;

public class MoleVillageApplication4399 extends Application {
	
	private NotificationData notificationData;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// One store per process, handed out through getNotificationData.
		notificationData = new NotificationData(this);
		// A notification re-armed after a restart fires in a process where the game's activity,
		// which otherwise sets it, never ran.
		SystemInfo.setContext(this);
	}
	
	public NotificationData getNotificationData() {
		return notificationData;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		notificationData.close();
	}
}
