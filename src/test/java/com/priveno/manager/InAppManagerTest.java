package com.priveno.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.priveno.jungleboyadventure.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.LevelPrefUtil;

/**
 * What a purchase leaves behind for the rest of the game to read.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppManagerTest {

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private static GameRun buy(String sku) {
        BillingClient.testAddProduct(new ProductDetails(sku, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails("$1.99", 1990000, "USD"), null));
        BillingClient.testBuy(sku);
        GameRun game = new GameRun();
        game.activity.buyItem(sku);
        GameRun.idle(1000);
        return game;
    }

    @Test
    public void boughtWorldIsUnlockedWhereTheMapLooks() {
        GameRun game = buy(InAppManager.SKU_WORLD2);
        assertTrue(LevelPrefUtil.getInstance(game.activity).getBoolean("world_unlocked1", false));
    }

    @Test
    public void purchaseCountIsKeptAsTheCountItIsReadAs() {
        buy(InAppManager.SKU_COIN_DEFAULT_1);
        assertEquals(1, SharedPrefsManager.getInstance().getInt("iap_count"));
    }
}
