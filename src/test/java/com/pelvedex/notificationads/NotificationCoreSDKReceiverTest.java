/*
 * Checks that the init-finished broadcast reports the stored token only once, even when it arrives
 * twice. Reporting is enabled and a token is saved under fcm_token beforehand. The main looper is
 * idled after each send so the receiver runs before the next step.
 */
package com.pelvedex.notificationads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import c.g.c.l.f0;

import com.sdk.core.NotificationSettings;
import com.sdk.storage.prefs.PrefsManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationCoreSDKReceiverTest {

    @Test
    public void initFinishedReportsStoredTokenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        f0.reportedTokens.clear();
        NotificationSettings.setEnabled(app, true);
        PrefsManager.getInstance(app).prefs.edit().putString("fcm_token", "stored-token").apply();

        app.sendBroadcast(new Intent("pelvedex.action.init.finished"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("pelvedex.action.init.finished"));
        shadowOf(Looper.getMainLooper()).idle();

        // A single entry is required, so the second broadcast must not report again.
        assertEquals(Collections.singletonList("stored-token"), f0.reportedTokens);
    }
}
