/*
 * End-to-end Robolectric tests that drive a GameRun through level 1, put the player on the flag,
 * and then read stored progress or press buttons of LevelCompleteWindow. Taps are offsets from the
 * camera centre, which is captured once the window appears. Each test starts from a fresh install.
 * The navigation buttons need about 2.5 s before they respond, while double coins works at once.
 */
package com.priveno.extras;

import static com.priveno.jungleboyadventure.GameRun.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.SceneManager;
import com.priveno.scene.GameScene;
import com.priveno.scene.LevelSelectScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The window after reaching the flag of level 1: saved result, next level, restart, level select, double coins. */
@RunWith(RobolectricTestRunner.class)
public class LevelCompleteWindowTest {
    private GameRun run;
    private GameScene game;
    private float centerX, centerY;

    /** Presses a window button, placed relative to the window's centre. */
    private void tap(float dx, float dy) {
        run.tap(centerX + dx, centerY + dy);
    }

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    /** Starts level 1 as the map does, puts the player on the flag and waits for the window. */
    private void finishLevelOne() {
        run = new GameRun();
        game = run.play(1, false);
        // Box2D takes metres at 32 pixels each: 1344 / 32 = 42 and 150 / 32 = 4.6875.
        game.player.getBody().setTransform(1344 / 32f, 150 / 32f, 0);
        // Polls in 100 ms steps, at most 100 times, for 10 s of game time.
        for (int i = 0; i < 100 && !(game.getChildScene() instanceof LevelCompleteWindow); i++) idle(100);
        assertTrue(game.getChildScene() instanceof LevelCompleteWindow);
        centerX = run.engine.getCamera().getCenterX();
        centerY = run.engine.getCamera().getCenterY();
    }

    @Test
    public void firstClearSavesScoreStarsAndTotals() {
        GameRun.pgp().edit().putInt("totalScoreGP", 1000).apply();
        finishLevelOne();

        assertEquals(game.score + ",1;", GameRun.lvp().getString("points0", ""));
        // The stored total is the preset 1000 plus this run's score.
        assertEquals(1000 + game.score, GameRun.pgp().getInt("totalScoreGP", 0));
    }

    @Test
    public void aBetterScoreReplacesTheLevelsRecordInPlace() {
        // Level 1 holds 900 with one star, and level 2 holds 2000 with three. Only the first entry
        // is replaced; the second is kept.
        GameRun.lvp().edit().putString("points0", "900,1;2000,3;").apply();
        finishLevelOne();

        assertEquals(game.score + ",1;2000,3;", GameRun.lvp().getString("points0", ""));
    }

    @Test
    public void nextLevelLoadsLevelTwoOnlyAfterTheWindowSettles() {
        finishLevelOne();

        // A tap right away is ignored and the window stays. After 2.5 s the same tap starts the
        // next level, which is checked 4.5 s later.
        tap(200, -180);
        assertTrue(game.getChildScene() instanceof LevelCompleteWindow);

        idle(2500);
        tap(200, -180);
        idle(4500);
        assertEquals(2, ((GameScene) run.engine.getScene()).currentLevel);
    }

    /** J56: offline, a next level that needs the internet leaves a toast, loads nothing and keeps the window. */
    @Test
    public void nextLevelNeedingTheInternetStaysOffline() {
        // Remote config marks level 2 as needing the internet, and the network is removed after
        // the level is finished.
        FirebaseRemoteConfig.testSetServerValue("play_internet_condition", "{start_check_level=5, check_level_interval=2, check_levels=[2]}");
        finishLevelOne();
        shadowOf((ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idle(2500);

        tap(200, -180);
        idle(4500);

        assertEquals("Please connect the internet to play game", ShadowToast.getTextOfLatestToast());
        assertSame(game, run.engine.getScene());
        // The level select button still works, so the window was kept.
        tap(0, -180);
        assertTrue(run.screen() instanceof LevelSelectScene);
    }

    /** The map comes back on the finished level's world, though a later world is open. */
    @Test
    public void selectLevelReturnsToTheMap() {
        // world_unlocked1 plus twenty "100,1;" entries opens the second world, yet the map is
        // expected on world 0, where the tap at (300, 620) starts level 1.
        GameRun.lvp().edit().putBoolean("world_unlocked1", true).putString("points0", "100,1;".repeat(20)).apply();
        finishLevelOne();
        idle(2500);

        tap(0, -180);

        assertTrue(run.screen() instanceof LevelSelectScene);
        assertSame(run.engine.getScene(), SceneManager.getInstance().getCurrentScene());
        run.tap(300, 620);
        idle(4500);
        assertEquals(1, ((GameScene) run.engine.getScene()).currentLevel);
    }

    /** J55: Restart with the free, owned character opens the character offer, as the window codes it. */
    @Test
    public void restartWithTheFreeCharacterOpensTheCharacterOffer() {
        finishLevelOne();
        idle(2500);

        // Restart sits left of level select, at (-200, -180).
        tap(-200, -180);

        assertTrue(run.front() instanceof PopupScene);
    }

    @Test
    public void doubleCoinsVideoPaysTheRewardOnce() {
        finishLevelOne();
        int coins = run.coins();

        // The first tap pays 60 coins and shows the toast. A second tap 1 s later must not pay
        // again.
        tap(0, -20);
        assertEquals(coins + 60, run.coins());
        assertEquals("You got 60 coins!", ShadowToast.getTextOfLatestToast());

        idle(1000);
        tap(0, -20);
        assertEquals(coins + 60, run.coins());
    }

    @Test
    public void doubleCoinsWithoutVideoPaysNothing() {
        // With no ad fill, neither coins nor a toast are expected.
        MobileAds.testNoFill(true);
        finishLevelOne();
        int coins = run.coins();

        tap(0, -20);

        assertEquals(coins, run.coins());
        assertNull(ShadowToast.getLatestToast());
    }
}
