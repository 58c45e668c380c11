/*
 * Receives the alarm broadcast scheduled by BackgroundFirebaseMessageService and passes its
 * wrapped content intent to c_2.a with NotificationService; a broadcast without that extra is
 * ignored.
 */
package com.pelvedex.notificationads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.f.e.c_2;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = intent.getParcelableExtra("content_intent");
        if (notificationIntent != null) {
            c_2.a(context, NotificationService.class, 1, notificationIntent);
        }
    }
}
