package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.priveno.extras.BoosterScene;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.object.BlockBonus;
import com.priveno.object.FlameBullet;

import org.andengine.entity.IEntity;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-of-level booster offer and store purchases applied to the running level. */
@RunWith(RobolectricTestRunner.class)
public class GameSceneBoosterTest extends LevelPlay {

    void tapDialog(float dy) {
        touch(camera.getWidth() / 2, camera.getHeight() / 2 + dy, TouchEvent.ACTION_DOWN);
        touch(camera.getWidth() / 2, camera.getHeight() / 2 + dy, TouchEvent.ACTION_UP);
        idle(500);
    }

    /** J50: claiming the offer plays the reward video and makes the small player big. */
    @Test
    public void claimedBoosterGivesPower() {
        play(1, true);
        assertTrue(game.getChildScene() instanceof BoosterScene);

        tapDialog(-100);

        assertNull(game.getChildScene());
        assertEquals(1, game.player.playerState);
        assertEquals(0, SharedPrefsManager.getInstance().getInt("skipNewBooster"));
        assertEquals(0, camera.getHUD().getY(), 0);
    }

    /** J50: a player who is already big is offered a shield instead. */
    @Test
    public void bigPlayerIsOfferedShield() {
        lvp().edit().putInt("playerState", 1).putInt("playerStateInLevel", 0).apply();
        play(1, true);

        tapDialog(-100);

        assertEquals(1, game.player.playerState);
        assertTrue(rm.isBoosterShield);
        assertTrue(game.player.isProtectedByStar());
    }

    /** J50: "no thanks" counts a skip; past three skips the offer stays away. */
    @Test
    public void declinedOfferIsCountedAndStopsAfterThree() {
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 3);
        play(1, true);
        assertTrue(game.getChildScene() instanceof BoosterScene);

        tapDialog(-190);
        assertNull(game.getChildScene());
        assertEquals(0, game.player.playerState);
        assertEquals(4, SharedPrefsManager.getInstance().getInt("skipNewBooster"));

        play(2, true);
        assertNull(game.getChildScene());
    }

    /** J50: with no video to show the dialog closes and grants nothing. */
    @Test
    public void failedRewardGivesNoBooster() {
        MobileAds.testNoFill(true);
        play(1, true);

        tapDialog(-100);

        assertNull(game.getChildScene());
        assertEquals(0, game.player.playerState);
        assertFalse(rm.isBoosterShield);
    }

    /** J52: bought power, star and hidden blocks apply at level start and are used up. */
    @Test
    public void purchasesApplyAtLevelStartOnce() {
        SharedPreferences bought = RuntimeEnvironment.getApplication()
                .getSharedPreferences("in_app_billing_prefs", Context.MODE_PRIVATE);
        bought.edit().putBoolean("power", true).putBoolean("star", true).putBoolean("hidden_block", true).apply();

        play(3, false);

        assertEquals(1, game.player.playerState);
        assertTrue(game.player.isProtectedByStar());
        int shownBlocks = 0;
        for (int i = 0; i < game.getChildCount(); i++) {
            IEntity child = game.getChildByIndex(i);
            if (child instanceof BlockBonus && child.isVisible()) shownBlocks++;
        }
        assertEquals(5, shownBlocks); // the map's bonus block and its four hidden ones
        assertFalse(bought.getBoolean("power", true));
        assertFalse(bought.getBoolean("star", true));
        assertFalse(bought.getBoolean("hidden_block", true));
    }

    /** J52 with J43: a bought bomb makes the player shoot for free. */
    @Test
    public void boughtBombMakesShotsFree() {
        RuntimeEnvironment.getApplication().getSharedPreferences("in_app_billing_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("bomb", true).apply();
        play(1, false);
        assertEquals(2, game.player.playerState);

        press(SHOOT_X, SHOOT_Y, 100);

        int flying = 0;
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildByIndex(i) instanceof FlameBullet && game.getChildByIndex(i).isVisible()) flying++;
        }
        assertEquals(1, flying);
        assertEquals(0, game.coinsCollected);
        assertEquals(0, game.coinShoot);
    }
}
