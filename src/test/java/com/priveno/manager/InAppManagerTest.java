/*
 * Each test buys one product through buy and checks the preference the rest of the game reads. buy
 * has billing offer the sku and record it as bought before the launch, then calls buyItem on the
 * running activity and waits one second for the purchase callbacks to run.
 */
package com.priveno.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.priveno.jungleboyadventure.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What a purchase leaves behind for the rest of the game to read.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppManagerTest {

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private static void buy(String sku) {
        GameRun.offer(sku);
        BillingClient.testBuy(sku);
        GameRun game = new GameRun();
        game.activity.buyItem(sku);
        GameRun.idle(1000);
    }

    @Test
    public void boughtWorldIsUnlockedWhereTheMapLooks() {
        buy(InAppManager.SKU_WORLD2);
        // Buying SKU_WORLD2 shows up in LevelPrefUtil under world_unlocked1, the key the map
        // reads.
        assertTrue(GameRun.lvp().getBoolean("world_unlocked1", false));
    }

    @Test
    public void purchaseCountIsKeptAsTheCountItIsReadAs() {
        buy(InAppManager.SKU_COIN_DEFAULT_1);
        // iap_count is read as an int, and one purchase leaves it at 1.
        assertEquals(1, SharedPrefsManager.getInstance().getInt("iap_count"));
    }
}
