/*
 * Each test starts from GameRun.freshInstall, places any server values with
 * FirebaseRemoteConfig.testSetServerValue or products with BillingClient.testAddProduct, then
 * launches the game through GameRun. It reads the outcome from shared preferences, the managers'
 * static fields or the activity's view tree. These settings have to be in place before new
 * GameRun(), because the launch is what reads them. Tests about ads move the main looper's clock
 * with GameRun.idle to get past the session-time rules, and they count shows through
 * PlayerDataModel.
 */
package com.priveno.jungleboyadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.priveno.manager.InAppManager;
import com.priveno.manager.PlayerDataModel;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.scene.LevelSelectScene;

import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the start does for the whole game: the cookie notice, remote config, the character
 * catalogue, retention, billing and the ads; and what leaving a screen releases.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    @Test
    public void cookieNoticeShowsUntilClosed() {
        GameRun first = new GameRun();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());

        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets the work posted by the click run before the first activity is paused and destroyed.
        GameRun.idle(100);
        first.controller.pause().stop().destroy();
        new GameRun();

        // The latest dialog still being the very same object proves that the second launch showed
        // no new notice.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void remoteBannerTypeIsReadAsABitMask() {
        FirebaseRemoteConfig.testSetServerValue("rc_show_banner_type", "101");
        new GameRun();
        // The string "101" is read as binary digits, 4 + 0 + 1 = 5, not as the decimal number 101.
        assertEquals(5, RemoteConfigManager.showBannerType);
    }

    @Test
    public void remoteValuesAreSavedWhenTheBannerTypeIsNotSet() {
        FirebaseRemoteConfig.testSetServerValue("rc_policy_url", "https://policy.example/v2");
        new GameRun();
        // With no server value for rc_show_banner_type, the other remote values are still stored
        // in preferences under their own keys.
        assertEquals("https://policy.example/v2", SharedPrefsManager.getInstance().getString("rc_policy_url"));
    }

    @Test
    public void defaultCatalogueOffersEightCharactersAndSellsTheCashOnes() {
        new GameRun();
        // Without any server values the built-in catalogue applies: 8 characters, sku_3 at status
        // 3, and SKU_CHARACTER_7 among the product ids sent to billing.
        assertEquals(8, RemoteConfigManager.characterCount);
        assertEquals(3, RemoteConfigManager.characterMap.get("sku_3").status);
        assertTrue(InAppManager.productIds.contains(InAppManager.SKU_CHARACTER_7));
    }

    @Test
    public void secondSessionOfTheDayCountsNoNewDay() {
        new GameRun().controller.pause().stop().destroy();
        new GameRun();
        // Two launches on the same calendar date leave session_number at 2, while day_engagement
        // stays 0.
        assertEquals(2, SharedPrefsManager.getInstance().getInt("session_number"));
        assertEquals(0, SharedPrefsManager.getInstance().getInt("day_engagement"));
    }

    @Test
    public void daysFromInstallCountCalendarDaysAcrossADaylightSavingChange() {
        // The default zone is swapped for London so daylight saving applies; the finally block
        // restores it so later tests run in their usual zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone london = TimeZone.getTimeZone("Europe/London");
        TimeZone.setDefault(london);
        try {
            Date now = new Date(System.currentTimeMillis());
            Calendar firstOpen = Calendar.getInstance();
            firstOpen.setTime(now);
            int days = 0;
            // Walks firstOpen back one day at a time until London's daylight state differs from
            // today's, so the span crosses a clock change. For example, if the clocks changed 10
            // days ago, days ends at 10. Across that change one day lasts 23 or 25 hours, so the
            // game must count calendar days to match.
            do {
                firstOpen.add(Calendar.DAY_OF_MONTH, -1);
                days++;
            } while (london.inDaylightTime(firstOpen.getTime()) == london.inDaylightTime(now));
            // The date is stored in the same dd/MM/yyyy form that GameRun uses for last_open_date.
            SharedPrefsManager.getInstance().putString("first_open_date",
                    new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(firstOpen.getTime()));
            new GameRun();
            assertEquals(days, SharedPrefsManager.getInstance().getInt("day_from_install"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void storePriceComesFromBillingAndNothingIsOwned() {
        BillingClient.testAddProduct(new ProductDetails("coin_default_1", BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails("$0.49", 490000, "USD"), null));
        GameRun game = new GameRun();
        // The formatted price string from billing is kept as it is, and with no purchase recorded
        // the activity is not premium.
        assertEquals("$0.49", InAppManager.getInstance().mapSkuPrice.get("coin_default_1"));
        assertFalse(game.activity.mIsPremium);
    }

    @Test
    public void appOpenAdShowsWhenThePlayerComesBack() {
        GameRun game = new GameRun();
        // Pausing and stopping, then restarting and resuming, is the player leaving and coming
        // back. The one second of idle gives the app-open ad time to be counted.
        game.controller.pause().stop();
        game.controller.restart().resume();
        GameRun.idle(1000);
        assertEquals(1, PlayerDataModel.getInstance().getOpenAdCount());
    }

    @Test
    public void premiumPlayerGetsNoAppOpenAd() {
        GameRun game = new GameRun();
        // Turning premium on after launch but before the return is enough to suppress the app-open
        // ad.
        BinoApplication.setIsPremium(true);
        game.controller.pause().stop();
        game.controller.restart().resume();
        GameRun.idle(1000);
        assertEquals(0, PlayerDataModel.getInstance().getOpenAdCount());
    }

    @Test
    public void mapShowsTheBannerButNoInterstitialInTheFirstMinutesOfTheSession() {
        GameRun game = new GameRun();
        // This tap on the main menu opens the map, as the next assertion shows. So early in the
        // session no interstitial is counted, yet the banner is visible.
        game.tap(600, 200);
        assertTrue(game.screen() instanceof LevelSelectScene);
        assertEquals(0, PlayerDataModel.getInstance().getInterstitialAdCount());
        assertTrue(game.bannerShown());
    }

    @Test
    public void levelWithABannerSettingShowsTheBannerWhenItRefreshes() {
        // The JSON maps level "22" to a setting string. The test expects no banner at the start of
        // that level, and a banner only after 60 seconds of looper time.
        FirebaseRemoteConfig.testSetServerValue("rc_ads_banner_by_level", "{\"22\":\"000010\"}");
        GameRun game = new GameRun();
        game.play(22, false);
        assertFalse(game.bannerShown());
        GameRun.idle(60 * 1000);
        assertTrue(game.bannerShown());
    }

    @Test
    public void leavingTheMapEmptiesEveryOneOfItsEntities() {
        GameRun game = new GameRun();
        game.tap(600, 200);
        assertTrue(game.screen() instanceof LevelSelectScene);
        List<IEntity> entities = new ArrayList<>();
        // The map's entities are copied before leaving, because afterwards the map no longer lists
        // them. Each one must then be detached and hold no children.
        for (int i = 0; i < game.screen().getChildCount(); i++) entities.add(game.screen().getChildByIndex(i));
        game.play(1, false);
        for (IEntity entity : entities) {
            assertNull(entity.getParent());
            assertEquals(0, entity.getChildCount());
        }
    }

    @Test
    public void interstitialShowsOnPlayLater() {
        GameRun game = new GameRun();
        // 180 seconds of idle moves past the early-session window, so the same tap to the map now
        // counts one interstitial.
        GameRun.idle(180 * 1000);
        game.tap(600, 200);
        assertTrue(game.screen() instanceof LevelSelectScene);
        assertEquals(1, PlayerDataModel.getInstance().getInterstitialAdCount());
    }

    @Test
    public void premiumPlayerSeesNoBannerNorInterstitial() {
        GameRun game = new GameRun();
        // Premium is turned on after launch; even past the 180-second window neither ad appears.
        BinoApplication.setIsPremium(true);
        GameRun.idle(180 * 1000);
        game.tap(600, 200);
        assertTrue(game.screen() instanceof LevelSelectScene);
        assertEquals(0, PlayerDataModel.getInstance().getInterstitialAdCount());
        assertFalse(game.bannerShown());
    }
}
