/*
 * Opens the level map by tapping Play on a fresh menu, then taps map spots and reads labels to
 * check world paging, level start, locks, the network gate, the back button and the rewarded
 * video. The spots are fixed positions on the 1200x704 screen. labelX finds a text's on-screen x
 * by a depth-first search of the entity tree.
 */
package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.SharedPrefsManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The level map's jobs, reached from the menu's Play as a player reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectSceneTest {
    private static final float[] BACK = {120, 120}, VIDEO = {1120, 580}, LEVEL_1 = {300, 620}, LEVEL_2 = {450, 620},
            LEVEL_5 = {900, 620}, PREVIOUS_WORLD = {80, 350};

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private static GameRun openMap() {
        GameRun game = new GameRun();
        game.tap(600, 200);
        assertTrue(game.screen() instanceof LevelSelectScene);
        return game;
    }

    /** Where the level number label stands on the screen. */
    private static float labelX(IEntity entity, String label) {
        // Matches the whole text and returns the scene x of its centre, so the result reflects
        // where the page has scrolled the label.
        if (entity instanceof Text && label.equals(((Text) entity).getText().toString())) {
            return entity.convertLocalCoordinatesToSceneCoordinates(entity.getWidth() / 2, entity.getHeight() / 2)[0];
        }
        for (int i = 0; i < entity.getChildCount(); i++) {
            float x = labelX(entity.getChildByIndex(i), label);
            if (!Float.isNaN(x)) return x;
        }
        // NaN means the label was not found; the loop above uses it to keep searching the sibling
        // entities.
        return Float.NaN;
    }

    @Test
    public void mapOpensOnTheLastUnlockedWorldAndPagesBack() {
        // Twenty one-star results for world 1 plus world 2 unlocked: the map opens on levels 21 to
        // 40, with 21 at x 300.
        GameRun.lvp().edit().putBoolean("world_unlocked1", true).putString("points0", "100,1;".repeat(20)).apply();
        GameRun game = openMap();
        assertEquals(300, labelX(game.screen(), "21"), 1);
        assertEquals(385, labelX(game.screen(), "21 - 40"), 1);

        game.tap(PREVIOUS_WORLD);

        // Paging back shifts the map by 1200 px: 21 moves from 300 to 1500, and level 1 takes its
        // place at 300.
        assertEquals(1500, labelX(game.screen(), "21"), 1);
        assertEquals(300, labelX(game.screen(), "1"), 1);
    }

    @Test
    public void firstLevelStarts() {
        GameRun game = openMap();
        game.tap(LEVEL_1);
        assertTrue(game.screen() instanceof GameScene);
        assertEquals(1, SharedPrefsManager.getInstance().getInt("countPlay 1"));
    }

    @Test
    public void lockedLevelDoesNotStart() {
        GameRun game = openMap();
        game.tap(LEVEL_2);
        assertTrue(game.screen() instanceof LevelSelectScene);
    }

    @Test
    public void gatedLevelNeedsTheInternet() {
        // Four levels cleared and max_stage 4 make level 5 the open one; with no active network it
        // still must not start.
        GameRun.lvp().edit().putString("points0", "100,1;100,1;100,1;100,1;").apply();
        SharedPrefsManager.getInstance().putInt("max_stage", 4);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GameRun game = openMap();
        game.tap(LEVEL_5);
        assertTrue(game.screen() instanceof LevelSelectScene);
        assertEquals("Please connect the internet to load level game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToTheMenu() {
        GameRun game = openMap();
        game.tap(BACK);
        assertTrue(game.screen() instanceof MainMenuScene);
    }

    @Test
    public void videoOnTheMapGivesCoinsAndCountsForTheDay() {
        GameRun game = openMap();
        game.tap(VIDEO);
        assertEquals(50, game.coins());
        // The count is kept under the key rewardedVideoCountKey gives, which is checked against
        // the daily limit.
        assertEquals(1, GameRun.pgp().getInt(GameActivity.rewardedVideoCountKey(), 0));
    }

    @Test
    public void fiftyVideosADayAreTheLimit() {
        // At 50 already, the next video is refused and gives no coins.
        GameRun.pgp().edit().putInt(GameActivity.rewardedVideoCountKey(), 50).apply();
        GameRun game = openMap();
        game.tap(VIDEO);
        assertEquals(0, game.coins());
        assertEquals("You have reached today's video reward limit.", ShadowToast.getTextOfLatestToast());
    }
}
