/*
 * Drives real levels through the LevelPlay helpers to check the booster offer shown before a level
 * and the store purchases read as a level starts. Each test begins from the fresh install that
 * LevelPlay sets up before it. It seeds preferences or the ad and billing test hooks, calls play
 * with or without the offer, then taps or presses. It then asserts on the child scene, the
 * player's state and the stored counters. As these tests use it, tapDialog(0, -100) claims the
 * offer and tapDialog(0, -190) declines it.
 */
package com.priveno.scene;

import static com.priveno.jungleboyadventure.GameRun.idle;
import static com.priveno.jungleboyadventure.GameRun.lvp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.extras.BoosterScene;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.object.BlockBonus;
import com.priveno.object.FlameBullet;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start-of-level booster offer and store purchases applied to the running level. */
@RunWith(RobolectricTestRunner.class)
public class GameSceneBoosterTest extends LevelPlay {

    /** J50: claiming the offer plays the reward video and makes the small player big. */
    @Test
    public void claimedBoosterGivesPower() {
        play(1, true);
        assertTrue(game.getChildScene() instanceof BoosterScene);

        run.tapDialog(0, -100);

        assertNull(game.getChildScene());
        // playerState 1 is the big player; the skip counter staying at 0 shows that a claim is not
        // counted as a skip.
        assertEquals(1, game.player.playerState);
        assertEquals(0, SharedPrefsManager.getInstance().getInt("skipNewBooster"));
        // The HUD back at y 0 means it is shown again once the dialog closes; the store test below
        // sees -5000 while the HUD is hidden.
        assertEquals(0, camera.getHUD().getY(), 0);
    }

    /** J50: a player who is already big is offered a shield instead. */
    @Test
    public void bigPlayerIsOfferedShield() {
        // Written before play so the level is built with a player who is already big, which turns
        // the offer into a shield.
        lvp().edit().putInt("playerState", 1).putInt("playerStateInLevel", 0).apply();
        play(1, true);

        run.tapDialog(0, -100);

        assertEquals(1, game.player.playerState);
        assertTrue(rm.isBoosterShield);
        // The shield is checked both as the manager's flag and as star protection on the player.
        assertTrue(game.player.isProtectedByStar());
    }

    /** J50: "no thanks" counts a skip; past three skips the offer stays away. */
    @Test
    public void declinedOfferIsCountedAndStopsAfterThree() {
        // Starting at 3 skips, the offer still shows and the decline raises the count to 4; at 4
        // the next level has no offer.
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 3);
        play(1, true);
        assertTrue(game.getChildScene() instanceof BoosterScene);

        run.tapDialog(0, -190);
        assertNull(game.getChildScene());
        assertEquals(0, game.player.playerState);
        assertEquals(4, SharedPrefsManager.getInstance().getInt("skipNewBooster"));

        // The second play relaunches the game, but the skip count in preferences carries over,
        // because freshInstall runs only before each test.
        play(2, true);
        assertNull(game.getChildScene());
    }

    /** J50: with no video to show the dialog closes and grants nothing. */
    @Test
    public void failedRewardGivesNoBooster() {
        // Makes the ad test hook report no fill, so the claim tap finds no video to show.
        MobileAds.testNoFill(true);
        play(1, true);

        run.tapDialog(0, -100);

        assertNull(game.getChildScene());
        assertEquals(0, game.player.playerState);
        assertFalse(rm.isBoosterShield);
    }

    /** J52: bought power, star and hidden blocks apply at level start and are used up. */
    @Test
    public void purchasesApplyAtLevelStartOnce() {
        // The billing preferences hold one boolean per bought item, which the level reads as it
        // starts and then clears.
        SharedPreferences bought = GameRun.inAppBilling();
        bought.edit().putBoolean("power", true).putBoolean("star", true).putBoolean("hidden_block", true).apply();

        // Level 3 is used because its map has hidden blocks for the hidden_block purchase to
        // reveal.
        play(3, false);

        assertEquals(1, game.player.playerState);
        assertTrue(game.player.isProtectedByStar());
        int shownBlocks = 0;
        for (int i = 0; i < game.getChildCount(); i++) {
            IEntity child = game.getChildByIndex(i);
            if (child instanceof BlockBonus && child.isVisible()) shownBlocks++;
        }
        assertEquals(5, shownBlocks); // the map's bonus block and its four hidden ones
        // The default of true means a missing key would fail, so each flag must have been written
        // back as false.
        assertFalse(bought.getBoolean("power", true));
        assertFalse(bought.getBoolean("star", true));
        assertFalse(bought.getBoolean("hidden_block", true));
    }

    /** J29 and J39: the store opened in a level hides the HUD; a strawberry bought there makes the player big on close. */
    @Test
    public void strawberryBoughtInTheLevelStoreAppliesOnClose() {
        // 250 coins cover the strawberry; the 50 checked at the end means the purchase took 200.
        GameRun.setCoins(250);
        play(1, false);
        // This HUD spot opens the store inside the level; while it is open, the HUD is moved off
        // screen to y -5000.
        press(1120, 650, 0);
        assertTrue(rm.storeOpened);
        assertEquals(-5000, camera.getHUD().getY(), 0);

        // The first tap buys the strawberry and the second closes the store; both are offsets from
        // the camera's corner, because the store follows the camera.
        run.tap(camera.getXMin() + 790, camera.getYMin() + 203);
        run.tap(camera.getXMin() + 1130, camera.getYMin() + 650);

        assertFalse(rm.storeOpened);
        assertEquals(1, game.player.playerState);
        assertEquals(50, game.coinsCollected);
    }

    /** J52 with J43: a bought bomb makes the player shoot for free. */
    @Test
    public void boughtBombMakesShotsFree() {
        // A bought bomb also starts the level in playerState 2, the state checked before the shot.
        GameRun.inAppBilling().edit().putBoolean("bomb", true).apply();
        play(1, false);
        assertEquals(2, game.player.playerState);

        press(SHOOT_X, SHOOT_Y, 100);

        int flying = 0;
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildByIndex(i) instanceof FlameBullet && game.getChildByIndex(i).isVisible()) flying++;
        }
        assertEquals(1, flying);
        // No coins are spent and none are recorded in coinShoot, so the single flying bullet was
        // free.
        assertEquals(0, game.coinsCollected);
        assertEquals(0, game.coinShoot);
    }
}
