/*
 * Launches the game on the main menu through GameRun and taps spots on the 1200x704 screen. Tests
 * often seed preferences first, or the remote config, ad, billing or analytics test hooks. They
 * check the coin display, settings, the rate and page links, rewarded videos, the daily and sale
 * popups, the character stand and the ad-removal purchase. front() is checked for popups and
 * windows, and screen() for the scene beneath them. Some tests tear down one GameRun and start
 * another to check what a later launch restores.
 */
package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.priveno.extras.PopupSaleWindow;
import com.priveno.extras.PopupScene;
import com.priveno.extras.PopupSuggestReward;
import com.priveno.extras.RateWindow;
import com.priveno.extras.SettingAdjustScreen;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.InAppManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SharedPrefsManager;

import org.andengine.entity.scene.menu.MenuScene;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import util.SoundPrefUtil;

/**
 * The main menu's jobs, played through the running game (menu items and buttons at their places
 * on the 1200x704 screen).
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSceneTest {
    /**
     * PLAY and ACTION are the same spot, named by the job each test expects from it.
     */
    private static final float[] PLAY = {600, 200}, REMOVE_ADS = {1090, 300}, RATE = {990, 640},
            SETTING = {1100, 640}, VIDEO = {1090, 480}, STORE = {220, 640}, RIGHT_ARROW = {810, 432},
            ACTION = {600, 200};

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The player stands on the given character when the menu opens. */
    private static GameRun startWithCharacter(int index) {
        // Set before the GameRun is built, so the menu opens on that character.
        BinoResourcesManager.getInstance().currentCharacterIndex = (byte) index;
        return new GameRun();
    }

    @Test
    public void coinsAboveFiveDigitsShowInThousands() {
        GameRun.setCoins(123456);
        GameRun game = new GameRun();
        assertTrue(game.screen() instanceof MainMenuScene);
        // Coins are cut to thousands: 123456 reads as 123k, and the remainder is dropped.
        assertTrue(game.texts().contains("123k"));
    }

    @Test
    public void musicKnobSetsAndSavesTheMusicVolume() {
        GameRun game = new GameRun();
        game.tap(SETTING);
        assertTrue(game.front() instanceof SettingAdjustScreen);

        // The drag takes the knob far enough for full volume, which is both saved and applied to
        // the engine's music manager.
        game.drag(480, 1000, 442);

        assertEquals(1f, SoundPrefUtil.getInstance(app()).getFloat("sound_music", 0), 0.001f);
        assertEquals(1f, game.engine.getMusicManager().getMasterVolume(), 0.001f);
        // This tap closes the settings and brings the menu back to the front.
        game.tap(600, 182);
        assertTrue(game.front() instanceof MenuScene);
    }

    @Test
    public void likeUsOpensTheFanPageOnTheWebWithoutTheFacebookApp() {
        GameRun game = new GameRun();
        game.tap(SETTING);
        game.tap(590, 332);

        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("https://www.facebook.com/examplegamepage", intent.getDataString());
    }

    @Test
    public void fanPageRewardIsGivenOnce() {
        GameRun game = new GameRun();
        MainMenuScene menu = (MainMenuScene) game.screen();
        for (int i = 0; i < 2; i++) {
            // Each round reports the action, then pauses and resumes; the total stays at 200, so
            // the second round paid nothing.
            game.activity.callActionPauseGame(232518, menu);
            game.controller.pause().resume();
            GameRun.idle(500);
        }
        assertEquals(200, game.coins());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        GameRun game = new GameRun();
        game.tap(RATE);
        assertTrue(game.front() instanceof RateWindow);

        game.tap(760, 462);
        // The store page opens after a delay, hence the 1 s wait; only one intent may have been
        // started.
        GameRun.idle(1000);

        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.priveno.jungleboyadventure", intent.getDataString());
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertTrue(game.front() instanceof MenuScene);
    }

    @Test
    public void fiveStarsWithNoStoreAppOrBrowserLeaveTheGameRunning() {
        GameRun game = new GameRun();
        // Makes starting an intent with no handler fail, as on a device with no store app or
        // browser; the menu must stay in front.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        game.tap(RATE);

        game.tap(760, 462);
        GameRun.idle(1000);

        assertTrue(game.front() instanceof MenuScene);
    }

    @Test
    public void watchedVideoGivesFiftyCoins() {
        GameRun game = new GameRun();
        game.tap(VIDEO);
        assertEquals(50, game.coins());
        assertEquals("You got 50 coins!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noVideoNoCoins() {
        MobileAds.testNoFill(true);
        GameRun game = new GameRun();
        game.tap(VIDEO);
        assertEquals(0, game.coins());
    }

    @Test
    public void firstSessionOfANewDayOffersCoinsForAVideo() {
        // A first launch is torn down so that its last-opened day can be moved back; the next
        // launch then counts as a new day.
        new GameRun().controller.pause().stop().destroy();
        GameRun.lastOpenedYesterday();
        GameRun game = new GameRun();
        assertTrue(game.front() instanceof PopupSuggestReward);

        // Accepting plays the video for 50 coins; the later Play must not pay again.
        game.tap(600, 202);

        assertEquals(50, game.coins());
        assertTrue(game.front() instanceof MenuScene);
        game.tap(PLAY);
        assertTrue(game.screen() instanceof LevelSelectScene);
        assertEquals(50, game.coins());
    }

    @Test
    public void saleOfferedOnceASessionWhenTheSaleIsOnAndNotBoughtUnpaid() {
        // Turns the sale on in remote config and lists the star as an offer, so the sale popup
        // opens on launch.
        FirebaseRemoteConfig.testSetServerValue("sale", "true");
        GameRun.offer("star");
        GameRun game = new GameRun();
        assertTrue(game.front() instanceof PopupSaleWindow);

        // Without a completed purchase, the tap gives neither coins nor the star.
        game.tap(600, 112);

        assertEquals(0, game.coins());
        assertFalse(GameRun.inAppBilling().getBoolean("star", false));
    }

    @Test
    public void rightArrowSkipsHiddenCharacters() {
        // Character 2 at status 6 is hidden, so the right arrow goes from 1 straight to 3.
        SharedPrefsManager.getInstance().putInt("status_sku_2", 6);
        GameRun game = startWithCharacter(1);
        game.tap(RIGHT_ARROW);
        assertEquals(3, BinoResourcesManager.getInstance().currentCharacterIndex);
    }

    @Test
    public void playWithAUsedTrialCharacterOffersItInstead() {
        // Character 0 at status 5 makes Play offer it again instead of opening the map.
        SharedPrefsManager.getInstance().putInt("status_sku_0", 5);
        GameRun game = new GameRun();
        game.tap(PLAY);
        assertTrue(game.screen() instanceof MainMenuScene);
        assertTrue(game.front() instanceof PopupScene);
    }

    @Test
    public void trialSkinAfterAVideoIsPlayable() {
        GameRun game = startWithCharacter(3);
        game.tap(ACTION);
        // The video grants the trial: status 4, and the map opens.
        assertEquals(4, SharedPrefsManager.getInstance().getInt("status_sku_3"));
        assertTrue(game.screen() instanceof LevelSelectScene);
    }

    @Test
    public void characterNeedsEnoughCoins() {
        // 40 coins fall short, and the status stays at 2; the test below starts with 60 and ends
        // with 10, so the price is 50.
        GameRun.setCoins(40);
        GameRun game = startWithCharacter(1);
        game.tap(ACTION);
        assertEquals(40, game.coins());
        assertEquals(2, SharedPrefsManager.getInstance().getInt("status_sku_1"));
    }

    @Test
    public void characterBoughtWithCoins() {
        GameRun.setCoins(60);
        GameRun game = startWithCharacter(1);
        game.tap(ACTION);
        assertEquals(10, game.coins());
        assertEquals(1, SharedPrefsManager.getInstance().getInt("status_sku_1"));
        assertTrue(game.front() instanceof PopupScene);
    }

    @Test
    public void lastVideoUnlocksTheCharacter() {
        // With two videos already counted, this tap's video is the last one needed, and the status
        // becomes 1.
        SharedPrefsManager.getInstance().putInt("status_sku_3", 2);
        SharedPrefsManager.getInstance().putInt("video_count_char_sku_3", 2);
        GameRun game = startWithCharacter(3);
        game.tap(ACTION);
        assertEquals(1, SharedPrefsManager.getInstance().getInt("status_sku_3"));
    }

    @Test
    public void unpaidCharacterStaysLocked() {
        // Offered but not bought, so status_character_5 stays at 2.
        GameRun.offer(InAppManager.SKU_CHARACTER_5);
        GameRun game = startWithCharacter(5);
        game.tap(ACTION);
        assertEquals(2, SharedPrefsManager.getInstance().getInt("status_character_5"));
    }

    /** A bought character is owned, and restored on a later launch, without making the player premium. */
    @Test
    public void boughtCharacterIsOwnedAndRestoredButNotPremium() {
        GameRun.offer(InAppManager.SKU_CHARACTER_5);
        BillingClient.testBuy(InAppManager.SKU_CHARACTER_5);
        GameRun game = startWithCharacter(5);
        game.tap(ACTION);
        assertEquals(1, SharedPrefsManager.getInstance().getInt("status_character_5"));
        assertFalse(SharedPrefsManager.getInstance().getBoolean("isPremium"));

        game.controller.pause().stop().destroy();
        // The stored status and the cached list are wiped, so the next launch must restore
        // ownership from the billing purchases.
        SharedPrefsManager.getInstance().putInt("status_character_5", 0);
        RemoteConfigManager.characterList.clear();
        new GameRun();
        assertEquals(1, RemoteConfigManager.characterMap.get(InAppManager.SKU_CHARACTER_5).status);
    }

    @Test
    public void removeAdsBoughtMakesThePlayerPremium() {
        // Listed and bought through the billing test hook; the tap then marks both the activity
        // and the saved flag as premium.
        GameRun.offer("com.priveno1.removeads");
        BillingClient.testBuy("com.priveno1.removeads");
        GameRun game = new GameRun();
        game.tap(REMOVE_ADS);
        assertTrue(game.activity.mIsPremium);
        assertTrue(SharedPrefsManager.getInstance().getBoolean("isPremium"));
    }

    @Test
    public void characterStoreFromTheStandKeepsTapsFromTheMenu() {
        GameRun game = new GameRun();
        // This spot on the stand opens the character store; the arrow tap then lands on the store,
        // not the menu, so the character stays at 0.
        game.tap(615, 462);
        assertTrue(game.front() instanceof StoreCharacterScene);
        game.tap(RIGHT_ARROW);
        assertEquals(0, BinoResourcesManager.getInstance().currentCharacterIndex);
    }

    @Test
    public void browsedCharacterOpensOneStoreFromTheStand() {
        // Remote config turns on button-click logging, so opening the store is recorded in
        // analytics.
        FirebaseRemoteConfig.testSetServerValue("is_collect_data", "button_click");
        GameRun game = new GameRun();
        game.tap(RIGHT_ARROW);
        game.tap(RIGHT_ARROW);
        // Events from browsing are cleared, so only the stand tap is counted.
        FirebaseAnalytics.testReset();

        game.tap(615, 462);

        int opened = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.testEvents()) {
            if ("STORE: CHARACTER_BUTTON".equals(e.params.getString("nameButton"))) opened++;
        }
        assertEquals(1, opened);
    }

    @Test
    public void coinBarOpensTheStore() {
        GameRun game = new GameRun();
        game.tap(STORE);
        assertTrue(game.front() instanceof StoreScene);
        // The store opens with no child scene over it.
        assertNull(game.front().getChildScene());
    }
}
