package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.physics.box2d.Body;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The revive offer after a death on level 1: video, no video, a video that fails to show, skip. */
@RunWith(RobolectricTestRunner.class)
public class RespawnSceneTest {
    private GameActivity activity;
    private Camera camera;
    private GameScene game;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses a button of the dialog, placed relative to the camera centre. */
    private void tap(float dx, float dy) {
        float x = camera.getCenterX() + dx, y = camera.getCenterY() + dy;
        activity.getEngine().onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        activity.getEngine().onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(100);
    }

    /** Other classes find the ads and the character as a new process has them. */
    @After
    public void leaveAsFound() {
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().currentCharacterIndex = 0;
    }

    @Before
    public void freshProcess() {
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().currentCharacterIndex = 0;
        BinoResourcesManager.getInstance().checkpointReached = false;
        RemoteConfigManager.characterList.clear();
    }

    /** Starts level 1 as the map does (no booster offer) and lets the player fall out of the world. */
    private void dieOnLevelOne() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        camera = activity.getEngine().getCamera();
        idle(1000);
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 4);
        SceneManager.getInstance().loadGameScene(activity.getEngine(), 1);
        idle(4500);
        game = (GameScene) activity.getEngine().getScene();
        Body body = game.player.getBody();
        body.setTransform(body.getPosition().x, -3, 0);
        idle(2000);
        assertTrue(game.getChildScene() instanceof RespawnScene);
    }

    @Test
    public void videoRevivesThePlayerAndCountsAPlayOfTheLevel() {
        dieOnLevelOne();
        SharedPrefsManager.getInstance().putInt("countPlay 1", 2);

        tap(-120, -150);
        idle(500);

        assertNull(game.getChildScene());
        assertFalse(game.player.dead);
        assertTrue(game.player.getY() > 0);
        assertEquals(3, SharedPrefsManager.getInstance().getInt("countPlay 1"));
    }

    @Test
    public void withoutVideoTheDialogStaysUntilItsCountdownEnds() {
        MobileAds.testNoFill(true);
        dieOnLevelOne();

        tap(-120, -150);
        idle(100);

        assertEquals(activity.getString(R.string.msg_rewarded_video_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(game.getChildScene() instanceof RespawnScene);
        idle(5000);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }

    @Test
    public void aVideoThatFailsToShowEndsInGameOverFiveSecondsLater() throws Exception {
        dieOnLevelOne();
        // The loaded video has already been played once, so showing it again fails.
        Field loaded = GameActivity.class.getDeclaredField("rewardedAd");
        loaded.setAccessible(true);
        ((RewardedAd) loaded.get(activity)).show(activity, reward -> { });
        idle(100);

        tap(-120, -150);
        idle(100);

        assertEquals(activity.getString(R.string.msg_rewarded_video_show_failed), ShadowToast.getTextOfLatestToast());
        assertNull(game.getChildScene());
        idle(4000);
        assertNull(game.getChildScene());
        idle(2000);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }

    @Test
    public void skipShowsGameOver() {
        dieOnLevelOne();

        tap(120, -150);
        idle(500);

        assertTrue(game.getChildScene() instanceof GameOverScene);
    }
}
