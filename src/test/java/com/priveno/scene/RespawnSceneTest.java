/*
 * Checks the revive dialog that opens after the player falls out of level 1. Every test dies
 * through dieOnLevelOne, which asserts that a RespawnScene is the child scene, and then taps the
 * video button at dialog offset (−120, −150). A video that plays clears the dialog, revives the
 * player above y 0 and adds one to "countPlay 1". With no fill, a toast appears and the dialog
 * stays until its countdown gives way to GameOverScene. A video that fails to show closes the
 * dialog, and GameOverScene follows between 3.7 and 5.7 seconds after the tap.
 */
package com.priveno.scene;

import static com.priveno.jungleboyadventure.GameRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.SharedPrefsManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The revive offer after a death on level 1: video, no video, a video that fails to show. */
@RunWith(RobolectricTestRunner.class)
public class RespawnSceneTest {
    private GameRun run;
    private GameScene game;

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    /** Starts level 1 as the map does (no booster offer) and lets the player fall out of the world. */
    private void dieOnLevelOne() {
        run = new GameRun();
        game = run.play(1, false);
        GameRun.fallOut(game);
        assertTrue(game.getChildScene() instanceof RespawnScene);
    }

    @Test
    public void videoRevivesThePlayerAndCountsAPlayOfTheLevel() {
        dieOnLevelOne();
        // Set to a known 2, so the expected 3 shows a single increment caused by the revive.
        SharedPrefsManager.getInstance().putInt("countPlay 1", 2);

        run.tapDialog(-120, -150);

        assertNull(game.getChildScene());
        assertFalse(game.player.dead);
        assertTrue(game.player.getY() > 0);
        assertEquals(3, SharedPrefsManager.getInstance().getInt("countPlay 1"));
    }

    @Test
    public void withoutVideoTheDialogStaysUntilItsCountdownEnds() {
        // Set before dieOnLevelOne creates the run, so no video is available when the button is
        // tapped.
        MobileAds.testNoFill(true);
        dieOnLevelOne();

        run.tapDialog(-120, -150);

        assertEquals(run.activity.getString(R.string.msg_rewarded_video_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(game.getChildScene() instanceof RespawnScene);
        // 5000 ms of idle time is long enough for the dialog's countdown to run out.
        idle(5000);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }

    @Test
    public void aVideoThatFailsToShowEndsInGameOverFiveSecondsLater() throws Exception {
        dieOnLevelOne();
        // The loaded video has already been played once, so showing it again fails. (The game
        // never shows an ad twice; only this reach into the activity makes the stand-in fail.)
        Field loaded = GameActivity.class.getDeclaredField("rewardedAd");
        loaded.setAccessible(true);
        ((RewardedAd) loaded.get(run.activity)).show(run.activity, reward -> { });
        // Lets the callbacks from that show run before the dialog is tapped.
        idle(100);

        run.tapDialog(-120, -150);

        assertEquals(run.activity.getString(R.string.msg_rewarded_video_show_failed), ShadowToast.getTextOfLatestToast());
        assertNull(game.getChildScene());
        // After 3700 ms the game over scene has still not appeared. After 2000 ms more it has,
        // which pins the delay between 3.7 and 5.7 s.
        idle(3700);
        assertNull(game.getChildScene());
        idle(2000);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }
}
