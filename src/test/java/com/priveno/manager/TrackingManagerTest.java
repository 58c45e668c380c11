/*
 * With is_collect_data set to "ads_state", a tap at (1090, 480) on the main menu logs an
 * ads_videoMAIN_MENU_SCREEN event. The test checks that the event carries the user id stored after
 * launch. Analytics events are reset before each test, so only this run's events are searched.
 */
package com.priveno.manager;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.priveno.jungleboyadventure.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Analytics events as the game logs them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
        FirebaseAnalytics.testReset();
    }

    @Test
    public void rewardVideoEventCarriesTheStoredPlayerId() {
        FirebaseRemoteConfig.testSetServerValue("is_collect_data", "ads_state");
        GameRun game = new GameRun();
        PlayerDataModel.getInstance().setUserId("p7");
        game.tap(1090, 480);
        FirebaseAnalytics.Event event = null;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.testEvents()) {
            // The last matching event is kept; if none matched, the read below throws and the test
            // fails.
            if (e.name.equals("ads_videoMAIN_MENU_SCREEN")) event = e;
        }
        assertEquals("p7", event.params.getString("userid"));
    }
}
