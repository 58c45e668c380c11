package com.priveno.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.scene.GameScene;
import com.priveno.scene.LevelSelectScene;

import java.time.Duration;

import org.andengine.engine.Engine;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;

/** The window after reaching the flag of level 1: saved result, next level, level select, double coins. */
@RunWith(RobolectricTestRunner.class)
public class LevelCompleteWindowTest {
    private GameActivity activity;
    private Engine engine;
    private GameScene game;
    private float centerX, centerY;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses a window button, placed relative to the window's centre. */
    private void tap(float dx, float dy) {
        engine.onTouchScene(TouchEvent.obtain(centerX + dx, centerY + dy, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(centerX + dx, centerY + dy, TouchEvent.ACTION_UP));
        idle(500);
    }

    private int coins() {
        return PlayGamesPrefUtil.getInstance(activity).getInt("coinsCollectedGP", 0);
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
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 4);
    }

    /** Starts level 1 as the map does, puts the player on the flag and waits for the window. */
    private void finishLevelOne() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        engine = activity.getEngine();
        idle(1000);
        SceneManager.getInstance().loadGameScene(engine, 1);
        idle(4500);
        game = (GameScene) engine.getScene();
        game.player.getBody().setTransform(1344 / 32f, 150 / 32f, 0);
        for (int i = 0; i < 100 && !(game.getChildScene() instanceof LevelCompleteWindow); i++) idle(100);
        assertTrue(game.getChildScene() instanceof LevelCompleteWindow);
        centerX = engine.getCamera().getCenterX();
        centerY = engine.getCamera().getCenterY();
    }

    @Test
    public void firstClearSavesScoreStarsAndTotals() {
        PlayGamesPrefUtil.getInstance(RuntimeEnvironment.getApplication()).edit().putInt("totalScoreGP", 1000).apply();
        finishLevelOne();

        assertEquals(game.score + ",1;", LevelPrefUtil.getInstance(activity).getString("points0", ""));
        assertEquals(1000 + game.score, PlayGamesPrefUtil.getInstance(activity).getInt("totalScoreGP", 0));
    }

    @Test
    public void aBetterScoreReplacesTheLevelsRecordInPlace() {
        LevelPrefUtil.getInstance(RuntimeEnvironment.getApplication()).edit().putString("points0", "900,1;2000,3;").apply();
        finishLevelOne();

        assertEquals(game.score + ",1;2000,3;", LevelPrefUtil.getInstance(activity).getString("points0", ""));
    }

    @Test
    public void nextLevelLoadsLevelTwoOnlyAfterTheWindowSettles() {
        finishLevelOne();

        tap(200, -180);
        assertTrue(game.getChildScene() instanceof LevelCompleteWindow);

        idle(2500);
        tap(200, -180);
        idle(4500);
        assertEquals(2, ((GameScene) engine.getScene()).currentLevel);
    }

    @Test
    public void selectLevelReturnsToTheMap() {
        finishLevelOne();
        idle(2500);

        tap(0, -180);

        assertTrue(SceneManager.getInstance().getCurrentScene() instanceof LevelSelectScene);
        assertSame(engine.getScene(), SceneManager.getInstance().getCurrentScene());
    }

    @Test
    public void doubleCoinsVideoPaysTheRewardOnce() {
        finishLevelOne();
        int coins = coins();

        tap(0, -20);
        assertEquals(coins + 60, coins());
        assertEquals("You got 60 coins!", ShadowToast.getTextOfLatestToast());

        idle(1000);
        tap(0, -20);
        assertEquals(coins + 60, coins());
    }

    @Test
    public void doubleCoinsWithoutVideoPaysNothing() {
        MobileAds.testNoFill(true);
        finishLevelOne();
        int coins = coins();

        tap(0, -20);

        assertEquals(coins, coins());
        assertNull(ShadowToast.getLatestToast());
    }
}
