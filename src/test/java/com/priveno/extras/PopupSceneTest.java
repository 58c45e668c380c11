/*
 * Brings a level-1 game to the character popup that follows the game-over Restart, then checks the
 * three ways out: buying with enough coins, failing with too few, and closing back to the menu.
 * Coins are set only after the popup is up, so each test's price check reads the value that test
 * chooses.
 */
package com.priveno.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.scene.GameScene;
import com.priveno.scene.MainMenuScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The character offer that replaces the game-over Restart while the chosen character's trial is
 * used up (status 5); here the 50-coin "Halloween" (index 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PopupSceneTest {
    private GameRun run;

    /** Level 1 with the tried character: fall out, skip the revive, press Restart. */
    @Before
    public void restartAfterGameOver() {
        GameRun.freshInstall();
        SharedPrefsManager.getInstance().putInt("status_sku_1", 5);
        BinoResourcesManager.getInstance().currentCharacterIndex = 1;
        run = new GameRun();
        GameScene game = run.play(1, false);
        GameRun.fallOut(game);
        // The first tap skips the revive offer and the second presses Restart on the game-over
        // dialog; these are the same offsets GameOverSceneTest uses for those two steps.
        run.tapDialog(120, -150);
        run.tapDialog(0, 40);
        assertTrue(game.getChildScene() instanceof PopupScene);
    }

    @Test
    public void enoughCoinsBuyTheCharacter() {
        GameRun.setCoins(80);

        run.tapDialog(0, -180);

        // 80 coins minus the 50-coin price leaves 30, and the status moves from 5 to 1; with 40
        // coins the price is not met, so the next test expects both values unchanged.
        assertEquals(30, run.coins());
        assertEquals(1, SharedPrefsManager.getInstance().getInt("status_sku_1"));
        assertEquals("You have already own this character", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewCoinsBuyNothing() {
        GameRun.setCoins(40);

        run.tapDialog(0, -180);

        assertEquals(40, run.coins());
        assertEquals(5, SharedPrefsManager.getInstance().getInt("status_sku_1"));
        assertEquals("You don't have enough coins to buy this character :( ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeLeavesTheGameForTheMenuWithTheFirstCharacter() {
        run.tapDialog(260, 300);

        assertTrue(SceneManager.getInstance().getCurrentScene() instanceof MainMenuScene);
        // Closing also puts currentCharacterIndex back to 0, so the tried character is not kept
        // for the next game.
        assertEquals(0, BinoResourcesManager.getInstance().currentCharacterIndex);
    }
}
