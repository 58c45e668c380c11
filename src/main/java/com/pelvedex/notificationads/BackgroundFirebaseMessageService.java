/*
 * Turns Firebase data messages into notification requests and keeps the messaging token.
 * onMessageReceived collects the message's string data and reads the title, message, image, link,
 * type and delivery fields. It then either passes a content intent straight to c_2.a with
 * NotificationService, or schedules an exact wake-up alarm that later delivers the same intent
 * through AlarmReceiver. onNewToken stores each new token under fcm_token and passes it to f0.w0,
 * but only while NotificationSettings reports enabled.
 */
package com.pelvedex.notificationads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import b.e.a_2;
import b.f.e.c_2;

import c.g.c.l.f0;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvedex.core.internal.LogUtil;
import com.sdk.core.NotificationSettings;
import com.sdk.storage.prefs.PrefsManager;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class BackgroundFirebaseMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.d("got fcm message");
        // When b is still null, it is filled from bundle a. Only String values are kept, and keys
        // starting with google. or gcm. are skipped, as are from, message_type and collapse_key.
        // The map is then stored in b so later reads reuse it.
        if (remoteMessage.b == null) {
            Bundle bundle = remoteMessage.a;
            a_2<String, String> arrayMap = new a_2<>();
            Iterator<String> it = bundle.keySet().iterator();
            while (true) {
                if (it.hasNext()) {
                    String key = it.next();
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        String stringValue = (String) value;
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                            arrayMap.put(key, stringValue);
                        }
                    }
                } else {
                    remoteMessage.b = arrayMap;
                    break;
                }
            }
        }
        Map<String, String> data = remoteMessage.b;
        // A message with no remaining data keys produces nothing.
        if (data != null && data.size() > 0) {
            String title = data.get("title");
            String message = data.get("message");
            String iconUrl = data.get("imageUrl");
            String linkUri = data.get("url");
            String typeStr = data.get("type");
            int type;
            // A missing or empty type defaults to 1; the type also serves as the alarm's request
            // code and as NotificationService's fallback notification id.
            if (TextUtils.isEmpty(typeStr)) {
                type = 1;
            } else {
                type = Integer.parseInt(typeStr);
            }
            int delivery;
            long deliveryTime = -1;


            String deliveryStr = data.get("delivery");
            // Delivery 1, the default, shows the notification at once; any other value schedules
            // it at an offset in milliseconds from today's midnight.
            if (TextUtils.isEmpty(deliveryStr)) {
                delivery = 1;
            } else {
                delivery = Integer.parseInt(deliveryStr);
            }
            if (delivery != 1) {
                long timeFromStart;
                // Delivery 2 uses the offset saved as opened_time, or 68400000 ms (19:00) when
                // none is saved; delivery 3 uses the message's postTime; any other value uses
                // 68400000 ms.
                if (delivery == 2) {
                    timeFromStart = getSharedPreferences("notificationads", Context.MODE_PRIVATE).getLong("opened_time", 68400000L);
                } else if (delivery == 3) {
                    String postTimeStr = data.get("postTime");
                    if (TextUtils.isEmpty(postTimeStr)) {
                        timeFromStart = 68400000L;
                    } else {
                        timeFromStart = Integer.parseInt(postTimeStr);
                    }
                } else {
                    timeFromStart = 68400000L;
                }

                // Worked example: delivery 3 with postTime 3600000 gives 01:00 today; if it is
                // already 10:00 that time has passed, so 24 hours are added and the alarm fires at
                // 01:00 tomorrow.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.MILLISECOND, (int) timeFromStart);
                if (calendar.after(Calendar.getInstance())) {
                    deliveryTime = calendar.getTimeInMillis();
                } else {
                    calendar.add(Calendar.HOUR, 24);
                    deliveryTime = calendar.getTimeInMillis();
                }
            }

            // The extras carry exactly the keys NotificationService reads: type, title, message,
            // uri and icon_url.
            Intent contentIntent = new Intent();
            contentIntent.putExtra("type", type);
            contentIntent.putExtra("title", title);
            contentIntent.putExtra("message", message);
            contentIntent.putExtra("uri", linkUri);
            contentIntent.putExtra("icon_url", iconUrl);

            if (deliveryTime != -1) {
                Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                alarmIntent.putExtra("content_intent", contentIntent);
                // The request code is the type, and with FLAG_UPDATE_CURRENT the same target and
                // code give the same PendingIntent. A later scheduled message of the same type
                // therefore replaces the earlier alarm and its content.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, type, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                // If no AlarmManager is available, the delayed notification is dropped without
                // notice.
                if (alarm != null) {
                    alarm.set(AlarmManager.RTC_WAKEUP, deliveryTime, pendingIntent);
                }
            } else {
                c_2.a(this, NotificationService.class, 1, contentIntent);
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // With notifications disabled, the new token is neither saved nor passed on.
        if (NotificationSettings.isEnabled()) {
            PrefsManager.getInstance(this).prefs.edit().putString("fcm_token", token).apply();
            f0.w0(this, token);
        }
    }
}
