/*
 * Re-arms the stored notification alarms on any broadcast it receives, by starting the
 * notification service with the set-all action string.
 */
package com.qualelio.amole.a4399;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver4399 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Start LocalNotificationService
        Intent i = new Intent("com.qualelio.amole.a4399.ACTION_SET_ALL_ALARM");
        context.startService(i);
    }
}
