/*
 * Robolectric tests that feed Firebase RemoteMessage bundles to BackgroundFirebaseMessageService
 * and check what follows. An immediate message hands work to NotificationService, a delayed one
 * only schedules an alarm, an empty one does nothing, and a new token is stored and reported. The
 * helpers build the bundle and run the handed-over service until it posts. f0.reportedTokens is
 * static, so setUp clears it before each test.
 */
package com.pelvedex.notificationads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.g.c.l.f0;

import com.google.firebase.messaging.RemoteMessage;
import com.priveno.jungleboyadventure.R;
import com.sdk.core.NotificationSettings;
import com.sdk.storage.prefs.PrefsManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFirebaseMessageServiceTest {
    private Application app;
    private BackgroundFirebaseMessageService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        f0.reportedTokens.clear();
        service = Robolectric.setupService(BackgroundFirebaseMessageService.class);
    }

    /**
     * keyValues alternate key then value, and an odd count would read past the array end. A from
     * field is always added.
     */
    private void receive(String... keyValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /** Runs the work the notification service was handed and returns the notification it posts. */
    static Notification runNotificationService(Application app) throws InterruptedException {
        // getNextStartedService consumes the intent, so a second call would see the next one.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), work.getComponent().getClassName());
        // The command is run by hand because Robolectric does not start services on its own.
        Robolectric.buildService(NotificationService.class, work).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 200 × 25 ms = 5 s for a posted notification, then drains the main looper.
        for (int i = 0; i < 200 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void standardMessageShowsNotificationNow() throws InterruptedException {
        receive("title", "Daily gift", "message", "Come back for coins", "gcm.n.e", "1");

        // No alarm is set for a standard message, because it is shown right away.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        Notification n = runNotificationService(app);
        assertEquals("Daily gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back for coins", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("notification_service", n.getChannelId());
    }

    @Test
    public void adsMessageShowsNotificationAdsLayout() throws InterruptedException {
        // type 2 switches to the custom layout. The test checks it by inflating the RemoteViews
        // into a real view and reading its text.
        receive("type", "2", "title", "New game", "message", "Try it now");

        Notification n = runNotificationService(app);
        assertEquals(R.layout.notification_ads, n.contentView.getLayoutId());
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("New game", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Try it now", ((TextView) view.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void scheduledMessageSetsAlarmWhoseBroadcastShowsNotification() throws InterruptedException {
        // 3600000 ms is one hour. The assertions expect the alarm at 01:00 local time, with no
        // service started until it fires.
        receive("delivery", "3", "postTime", "3600000", "title", "Later", "message", "At one");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertNull(shadowOf(app).peekNextStartedService());

        // Firing delivers the alarm's broadcast, and idling the main looper lets it lead to the
        // started NotificationService work.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = runNotificationService(app);
        assertEquals("Later", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void messageWithoutDataShowsNothing() {
        // Only the from field is sent, with no data.
        receive();

        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void linkToAnInstalledAppIsSkipped() {
        // The link points at this app's own package, which is installed under test.
        receive("title", "Play", "message", "Get it", "url", "market://details?id=" + app.getPackageName());

        Intent work = shadowOf(app).getNextStartedService();
        // The work goes straight to the built service instead of through startCommand, so the
        // notification count can be checked right after.
        Robolectric.buildService(NotificationService.class, work).create().get().d(work);

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void newTokenIsStoredAndReportedWhenEnabled() {
        // Token reporting is switched on first. The token is expected under fcm_token and reported
        // exactly once.
        NotificationSettings.setEnabled(app, true);

        service.onNewToken("token-1");

        assertEquals("token-1", PrefsManager.getInstance(app).prefs.getString("fcm_token", null));
        assertEquals(1, f0.reportedTokens.size());
        assertEquals("token-1", f0.reportedTokens.get(0));
    }
}
