/*
 * Waits for the pelvedex.action.init.finished broadcast. When NotificationSettings reports enabled
 * and fcm_reported is not set, it passes the token saved by BackgroundFirebaseMessageService under
 * fcm_token to f0.w0.
 */
package com.pelvedex.notificationads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.g.c.l.f0;

import com.sdk.core.NotificationSettings;
import com.sdk.storage.prefs.PrefsManager;

public class NotificationCoreSDKReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null || !action.equals("pelvedex.action.init.finished")) {
            return;
        }

        if (NotificationSettings.isEnabled()) {
            // fcm_reported defaults to false, so the token is passed on after each init broadcast
            // until that flag is stored as true.
            boolean reported = PrefsManager.getInstance(context).prefs.getBoolean("fcm_reported", false);
            if (reported) {
                return;
            }

            String token = PrefsManager.getInstance(context).prefs.getString("fcm_token", null);
            // Without a saved token nothing is sent.
            if (token != null) {
                f0.w0(context, token);
            }
        }
    }
}
