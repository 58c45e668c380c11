/*
 * Opens the store from the menu's coin bar with a chosen coin balance, through openStore, which
 * asserts that StoreScene is in front. The tests then tap fixed screen points to buy cards, switch
 * tabs or close the store. Coin purchases are judged by the balance after the tap and the latest
 * toast. Billing purchases are set up with GameRun.offer and BillingClient.testBuy before the
 * store opens. Character purchases are judged by the balance, by a later tap that must cost
 * nothing, and by the LevelSelectScene that Play Now opens.
 */
package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.entity.scene.menu.MenuScene;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The item store and the character store, opened from the menu's coin bar.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSceneTest {
    /**
     * Screen points shared by the tests. Both tabs and the close button sit at y 650, and BUY_Y is
     * the height of the buy buttons on the cards.
     */
    private static final float ITEMS_TAB = 480, CHARACTER_TAB = 720, CLOSE = 1130, TABS_Y = 650, BUY_Y = 203;

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private static GameRun openStore(int coins) {
        GameRun.setCoins(coins);
        GameRun game = new GameRun();
        // (220, 640) is the coin bar on the menu screen.
        game.tap(220, 640);
        assertTrue(game.front() instanceof StoreScene);
        return game;
    }

    private static boolean inAppFlag(GameRun game, String key) {
        // Reads the flag from the GameRun.inAppBilling() store; a key that was never written reads
        // as false.
        return GameRun.inAppBilling().getBoolean(key, false);
    }

    @Test
    public void boughtCoinPackAddsItsCoins() {
        GameRun.offer("coin_default_1");
        BillingClient.testBuy("coin_default_1");
        GameRun game = openStore(0);
        game.tap(790, BUY_Y);
        // Starting from 0 coins, one bought coin_default_1 pack must leave 200.
        assertEquals(200, game.coins());
    }

    /** The strawberry card is the seventh: the strip is dragged left to bring it on screen. */
    @Test
    public void strawberryBoughtWithCoins() {
        GameRun game = openStore(250);
        game.drag(1000, 100, 400);
        game.tap(1110, BUY_Y);
        // 250 − 200 = 50, so the strawberry costs 200 coins. The next test's 150 is 50 short, and
        // there the balance stays unchanged.
        assertEquals(50, game.coins());
        assertTrue(inAppFlag(game, "power"));
        assertEquals("Purchase successful!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void strawberryNeedsEnoughCoins() {
        GameRun game = openStore(150);
        game.drag(1000, 100, 400);
        game.tap(1110, BUY_Y);
        assertEquals(150, game.coins());
        assertFalse(inAppFlag(game, "power"));
        assertEquals("You don't have enough coins.", ShadowToast.getTextOfLatestToast());
    }

    /** The remove-ads card is the tenth: the strip is dragged to its end. */
    @Test
    public void removeAdsBoughtInTheStore() {
        GameRun.offer("com.priveno1.removeads");
        BillingClient.testBuy("com.priveno1.removeads");
        GameRun game = openStore(0);
        game.drag(1100, 0, 400);
        game.drag(1100, 0, 400);
        // Written as 2925 − 2200: the two drags each move the strip by 1100, which takes a buy
        // button at 2925 to 725.
        game.tap(2925 - 2200, BUY_Y);
        assertTrue(game.activity.mIsPremium);
        // Buying the remove-ads card sets mIsPremium and leaves the store open.
        assertTrue(game.front() instanceof StoreScene);
    }

    @Test
    public void tabsSwitchBetweenItemsAndCharacters() {
        GameRun game = openStore(0);
        game.tap(CHARACTER_TAB, TABS_Y);
        assertTrue(game.front() instanceof StoreCharacterScene);
        game.tap(ITEMS_TAB, TABS_Y);
        assertTrue(game.front() instanceof StoreScene);
    }

    @Test
    public void closingGivesTheMenuBack() {
        GameRun game = openStore(0);
        game.tap(CLOSE, TABS_Y);
        assertTrue(game.front() instanceof MenuScene);
        // Closing must also clear the storeOpened flag.
        assertFalse(BinoResourcesManager.getInstance().storeOpened);
    }

    /** The bought card's old button takes no more taps, and its Play Now starts fresh. */
    @Test
    public void characterBoughtWithCoinsInTheStoreIsPaidOnceAndPlaysFresh() {
        GameRun game = openStore(120);
        game.tap(CHARACTER_TAB, TABS_Y);
        game.tap(500, BUY_Y);
        // 120 − 70 = 50 coins for the card at x 500.
        assertEquals(70, game.coins());

        game.tap(140, 60);
        // A tap at (140, 60) between the two buy-button taps must not charge again: the balance
        // stays 70.
        assertEquals(70, game.coins());

        // Set by hand, so the assertion below shows that Play Now clears it.
        BinoResourcesManager.getInstance().checkpointReached = true;
        game.tap(500, BUY_Y);
        assertTrue(game.screen() instanceof LevelSelectScene);
        // The card at x 500 is character 1; in the next test the card at x 180 is character 0.
        assertEquals(1, BinoResourcesManager.getInstance().currentCharacterIndex);
        assertFalse(BinoResourcesManager.getInstance().checkpointReached);
    }

    @Test
    public void ownedCharacterPlaysFromTheCharacterStore() {
        // Starts on character 2, so index 0 after the tap shows that the card at x 180 selected
        // it.
        BinoResourcesManager.getInstance().currentCharacterIndex = 2;
        GameRun game = openStore(0);
        game.tap(CHARACTER_TAB, TABS_Y);
        game.tap(180, BUY_Y);
        assertTrue(game.screen() instanceof LevelSelectScene);
        assertEquals(0, BinoResourcesManager.getInstance().currentCharacterIndex);
    }
}
