/*
 * Builds and posts one notification from the extras of each intent it handles. d drops an ad whose
 * market or https link points at an installed app, creates the notification channel and loads a
 * large icon from the URL or from the app's own icon. It fills a g_2 either with a custom layout
 * for type 2 or with plain title and message, and tapping opens the link or, without one, the app.
 * When the icon download fails, the same intent is rescheduled through AlarmManager instead of
 * being shown.
 */
package com.pelvedex.notificationads;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import b.f.e.c_2;
import b.f.e.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService extends c_2 {

    @Override
    public void d(@NonNull Intent intent) {
        final String iconUrl;
        final String title;
        final String message;
        final String uri;
        final int type;
        final PackageManager packageManager;
        int tryCount;

        if (intent != null) {
            iconUrl = intent.getStringExtra("icon_url");
            title = intent.getStringExtra("title");
            message = intent.getStringExtra("message");
            uri = intent.getStringExtra("uri");
            // type defaults to 1 and try_count to 0 for intents that lack them, such as those
            // built by BackgroundFirebaseMessageService.
            type = intent.getIntExtra("type", 1);
            tryCount = intent.getIntExtra("try_count", 0);

            packageManager = getPackageManager();
            String app_id = null;
            String package_id = null;

            if (!TextUtils.isEmpty(uri)) {
                Uri notificationUri = Uri.parse(uri);

                String scheme = notificationUri.getScheme();
                if (scheme != null && (scheme.equals("market") || scheme.equals("https"))) {
                    app_id = notificationUri.getQueryParameter("id");
                    if (TextUtils.isEmpty(app_id)) {
                        return;
                    }

                    // skip the notification if the advertised app is already installed
                    try {
                        // A lookup that succeeds marks the package as installed;
                        // NameNotFoundException marks it as absent.
                        packageManager.getPackageInfo(app_id, PackageManager.GET_META_DATA);
                        package_id = app_id;
                    } catch (PackageManager.NameNotFoundException e) {
                        package_id = null;
                    }

                    if (package_id != null) {
                        return;
                    }
                }
            }

            // Channels exist only from Android O on; creating an existing channel id again has no
            // effect, so this can run for every notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("notification_service", "General", NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            Bitmap largeIcon = null;
            g_2 notification = new g_2(this, "notification_service");

            // Stays -1 if the app's own info cannot be read.
            int iconID = -1;
            String packageName = getPackageName();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                iconID = appInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Only a non-empty, valid URL is downloaded; otherwise the app icon resource is
            // decoded instead.
            if (!TextUtils.isEmpty(iconUrl) && URLUtil.isValidUrl(iconUrl)) {
                InputStream in = null;
                try {
                    URL url = new URL(iconUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.connect();
                    in = con.getInputStream();
                    try {
                        // decodeStream returns null for data that is not an image, which takes the
                        // same retry path as a network error.
                        largeIcon = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    largeIcon = null;
                }

                // retry later when the icon could not be loaded; a request code of its own keeps
                // another notification's retry from replacing this one
                if (largeIcon == null && tryCount < 10) {
                    // The counter travels in the intent itself, so after ten failed tries
                    // (try_count 0 to 9) the notification is posted without a large icon; each
                    // retry waits 1000*30*60 = 1,800,000 ms, that is 30 minutes.
                    intent.putExtra("try_count", tryCount + 1);
                    PendingIntent pendingIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                    // Without an AlarmManager there is no retry, and the notification is posted at
                    // once without the icon.
                    if (alarm != null) {
                        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 30 * 60, pendingIntent);
                        return;
                    }
                }
            } else {
                largeIcon = BitmapFactory.decodeResource(getResources(), iconID);
            }

            int nID;
            // The id decides which posted notification is replaced: two messages with the same
            // text share message.hashCode() and replace each other, while an empty message falls
            // back to the type.
            if (!TextUtils.isEmpty(message)) {
                nID = message.hashCode();
            } else {
                nID = type;
            }

            // Type 2 uses the notification_ads layout from the app's resources, with views looked
            // up by the names title, message and icon; any other type passes title, message and
            // icon to g_2's e, d and f.
            if (type == 2) {
                Resources res = getResources();
                packageName = getPackageName();
                RemoteViews remoteViews = new RemoteViews(getPackageName(), res.getIdentifier("notification_ads", "layout", packageName));

                remoteViews.setTextViewText(res.getIdentifier("title", "id", packageName), title);
                remoteViews.setTextViewText(res.getIdentifier("message", "id", packageName), message);
                remoteViews.setBitmap(res.getIdentifier("icon", "id", packageName), "setImageBitmap", largeIcon);

                notification.w.icon = iconID;
                notification.r = remoteViews;
            } else {
                notification.w.icon = iconID;
                notification.e(title);
                notification.d(message);
                notification.f(largeIcon);
                notification.m = "main";
            }

            Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.c(true);
            notification.j_2 = Notification.PRIORITY_HIGH;
            notification.g(alertSound);

            Intent intentResult = null;
            if (!TextUtils.isEmpty(uri)) {
                Uri url = Uri.parse(uri);
                if (!TextUtils.isEmpty(app_id)) {
                    // When an app id was checked, its hashCode becomes the id, so repeated ads for
                    // the same app replace one another.
                    nID = app_id.hashCode();
                }
                // ACTION_VIEW on the link opens whichever app handles that scheme, such as a store
                // for market links or a browser for https.
                intentResult = new Intent(Intent.ACTION_VIEW, url);
            } else {
                // Without a link, tapping the notification launches this app itself.
                intentResult = packageManager.getLaunchIntentForPackage(getPackageName());
            }

            // Using nID as the request code keeps each notification's tap intent separate;
            // FLAG_UPDATE_CURRENT refreshes the target when the same id is reused.
            PendingIntent contentIntent = PendingIntent.getActivity(this, nID, intentResult, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.g = contentIntent;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(nID, notification.a());
            }
        }
    }
}
