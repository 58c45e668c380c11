/*
 * Connects the game to Google Play Billing through one shared instance, loads store prices,
 * restores owned items, starts purchase screens and hands out what each product grants.
 * establishConnection builds the product lists and connects after a delay. On success,
 * queryProductDetails fills mapProducts and the price maps and restores premium and character
 * ownership. buyItem looks a product up in mapProducts and opens the Play purchase flow. Play
 * reports the result to purchasesUpdatedListener, and handlePurchase then consumes or acknowledges
 * it before processPurchase writes coins, premium or unlocks and refreshes the open scenes.
 */
package com.priveno.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priveno.jungleboyadventure.BinoApplication;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.scene.StoreScene;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;

/**
 * There is one shared instance, and all state lives in its fields. Creating it runs the field
 * initializers, and those call GameActivity.self() and read shared preferences from it, so the
 * activity must already exist.
 */
public class InAppManager {
    public static final String SKU_COIN_DEFAULT_1 = "coin_default_1";
    public static final String SKU_COIN_DEFAULT_2 = "coin_default_2";
    public static final String SKU_COIN_DEFAULT_3 = "coin_default_3";
    public static final String SKU_REWARDED = "rewarded";
    public static final String SKU_COIN_DEFAULT_4 = "coin_default_4";
    public static final String SKU_STAR = "star";
    /**
     * The remove-ads one-time product and its subscription counterpart are separate ids, and
     * processPurchase treats both as the same premium grant.
     */
    public static final String SKU_REMOVE_ADS = "com.priveno1.removeads";
    public static final String SKU_REMOVE_ADS_SUBS = "removeads_subs";
    public static final String SKU_HIDDEN_BLOCK = "show_hidden_blocks";

    public static final String SKU_WORLD2 = "unlock_world_2";
    public static final String SKU_WORLD3 = "unlock_world_3";
    public static final String SKU_WORLD4 = "unlock_world_4";

    public static final String SKU_CHARACTER_0 = "character_0";
    public static final String SKU_CHARACTER_1 = "character_1";
    public static final String SKU_CHARACTER_2 = "character_2";
    public static final String SKU_CHARACTER_3 = "character_3";
    public static final String SKU_CHARACTER_4 = "character_4";
    public static final String SKU_CHARACTER_5 = "character_5";
    public static final String SKU_CHARACTER_6 = "character_6";
    public static final String SKU_CHARACTER_7 = "character_7";
    /**
     * Every id here is queried as a one-time (INAPP) product in queryProductDetails, and the list
     * is static and shared by all instances.
     */
    public static List<String> productIds = new ArrayList<String>() {
        {
            this.add(SKU_COIN_DEFAULT_1);
            this.add(SKU_COIN_DEFAULT_2);
            this.add(SKU_COIN_DEFAULT_3);
            this.add(SKU_COIN_DEFAULT_4);
            this.add(SKU_STAR);
            this.add(SKU_REMOVE_ADS);
            this.add(SKU_HIDDEN_BLOCK);
            this.add(SKU_REWARDED);
            this.add(SKU_WORLD2);
            this.add(SKU_WORLD3);
            this.add(SKU_WORLD4);
        }
    };
    /**
     * These ids are queried as subscriptions, and buyItem sends them through launchPurchaseFlowSub
     * because their details carry the SUBS type.
     */
    public List<String> subIds = new ArrayList<String>() {
        {
            this.add(SKU_REMOVE_ADS_SUBS);
        }
    };
    public static String LOG_TAG = "SBG.InAppManager";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static InAppManager instance;
    /**
     * Used as the Context for billing clients and preferences and as the activity that hosts
     * purchase screens, and it is always taken from GameActivity.self().
     */
    Activity currentActivity = null;

    /**
     * true means the purchase is consumed after a successful buy so it can be bought again, and
     * false means it is only acknowledged. An id missing from this map goes down the
     * non-consumable path in handlePurchase.
     */
    public Map<String, Boolean> mapSkuConsumable = new HashMap<String, Boolean>() {
        {
            this.put(SKU_COIN_DEFAULT_1, true);
            this.put(SKU_COIN_DEFAULT_2, true);
            this.put(SKU_COIN_DEFAULT_3, true);
            this.put(SKU_COIN_DEFAULT_4, true);
            this.put(SKU_STAR, true);
            this.put(SKU_REMOVE_ADS, false);
            this.put(SKU_REMOVE_ADS_SUBS, false);
            this.put(SKU_HIDDEN_BLOCK, true);
            this.put(SKU_REWARDED, true);
            this.put(SKU_WORLD2, false);
            this.put(SKU_WORLD3, false);
            this.put(SKU_WORLD4, false);
        }
    };
    /**
     * Holds display prices used until the store answers, after which queryProductDetails
     * overwrites each found id with the store's formatted local price.
     */
    public Map<String, String> mapSkuPrice = new HashMap<String, String>() {
        {
            this.put(SKU_COIN_DEFAULT_1, "$1.99");
            this.put(SKU_COIN_DEFAULT_2, "$2.99");
            this.put(SKU_COIN_DEFAULT_3, "$10.99");
            this.put(SKU_COIN_DEFAULT_4, "$8.99");
            this.put(SKU_STAR, "$9.99");
            this.put(SKU_REMOVE_ADS, "$1.99");
            this.put(SKU_REMOVE_ADS_SUBS, "$0.99");
            this.put(SKU_HIDDEN_BLOCK, "$1");
            this.put(SKU_REWARDED, "$1");
            this.put(SKU_WORLD2, "$1");
            this.put(SKU_WORLD3, "$1");
            this.put(SKU_WORLD4, "$1");
        }
    };
    /**
     * Holds the higher before-discount price shown next to the real one. queryProductDetails
     * replaces entries for ids whose coefficient is not exactly 1, and ids with no entry here and
     * coefficient 1 show no pre-sale price.
     */
    public Map<String, String> mapSkuPreSalePrice = new HashMap<String, String>() {
        {
            this.put(SKU_COIN_DEFAULT_4, "$18.88");
            this.put(SKU_STAR, "$19.99");
        }
    };
    /**
     * create map coefficient price to show discount price
     */
    public Map<String, Float> mapSkuCoefficient = new HashMap<String, Float>() {
        {
            // Each value multiplies the store price to build the pre-sale price, and 1 means no
            // pre-sale price is computed. establishConnection replaces this whole map with the
            // remote-config result before any query runs.
            this.put(SKU_COIN_DEFAULT_1, 1f);
            this.put(SKU_COIN_DEFAULT_2, 1f);
            this.put(SKU_COIN_DEFAULT_3, 1f);
            this.put(SKU_COIN_DEFAULT_4, 2f);
            this.put(SKU_STAR, 2.2f);
            this.put(SKU_REMOVE_ADS, 1f);
            this.put(SKU_REMOVE_ADS_SUBS, 1f);
            this.put(SKU_HIDDEN_BLOCK, 1f);
            this.put(SKU_REWARDED, 1f);
            this.put(SKU_WORLD2, 1f);
            this.put(SKU_WORLD3, 1f);
            this.put(SKU_WORLD4, 1f);
        }
    };
    /**
     * Mapping sku to resource
     */
    public Map<String, String> mapSkuToResource = new HashMap<String, String>() {
        {
            // Holds the label text shown for each product, kept apart from the coin amounts that
            // processPurchase actually grants.
            this.put(SKU_COIN_DEFAULT_1, "200 Coins");
            this.put(SKU_COIN_DEFAULT_2, "300 Coins");
            this.put(SKU_COIN_DEFAULT_3, "300 Coins");
            this.put(SKU_COIN_DEFAULT_4, "10000 Coins");
            this.put(SKU_STAR, "10 000 Coins\n& 5 Bombs");
            this.put(SKU_REMOVE_ADS, "Remove Ads");
            this.put(SKU_REMOVE_ADS_SUBS, "Remove Ads Subs\nNo Ads For 30 Days");
            this.put(SKU_HIDDEN_BLOCK, "Remove Hidden Block");
            this.put(SKU_REWARDED, "50 Coins");
            this.put(SKU_WORLD2, "World 2");
            this.put(SKU_WORLD3, "World 3");
            this.put(SKU_WORLD4, "World 4");
        }
    };

    /**
     * Mapping products
     */
    Map<String, ProductDetails> mapProducts = new HashMap<>();


    /**
     * Built from productIds and subIds in establishConnection, and they must be set before
     * queryProductDetails passes them to the details queries. mapProducts above is filled only by
     * those queries' callbacks, so it stays empty until the store answers.
     */
    ImmutableList<QueryProductDetailsParams.Product> productList = null;
    ImmutableList<QueryProductDetailsParams.Product> subList = null;

    /**
     * The private constructor keeps getInstance as the only way to obtain the manager.
     */
    private InAppManager() {

    }

    /**
     * The null check is not synchronized, so the first call is expected to come from one thread,
     * such as the main thread.
     */
    public static InAppManager getInstance() {
        if (instance == null) {
            instance = new InAppManager();
        }
        return instance;
    }

    /**
     * Counts connection attempts across all establishConnection calls and is never reset. The
     * disconnect handler uses it to cap retries.
     */
    private int attemptConnectBillingCount = 0;
    /**
     * Replaces the billing client and preferences with new ones bound to GameActivity.self(),
     * keeping the same update listener so purchases still reach handlePurchase.
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = GameActivity.self();
        billingClient = BillingClient.newBuilder(currentActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        inAppBillingPreferences = currentActivity.getSharedPreferences("in_app_billing_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Called only from processPurchase, and only after a remove-ads, remove-ads subscription or
     * character purchase has been processed.
     */
    public interface IPurchaseCallback {
        void onPurchaseSuccess();
    }

    /**
     * Holds one callback at a time, so the most recent buyItem call decides who is notified.
     */
    public IPurchaseCallback purchaseCallback = null;
    /**
     * Runs the delayed connection start on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The delay lets a retry wait before reconnecting, and initIAPFinish receives exactly one
     * success or failure per completed attempt chain.
     */
    public void establishConnection(int millisecondDelay, IInitIAPFinish initIAPFinish) {
        // With three attempts, the first call sets 1 and each disconnect retries at 2 and 3. A
        // disconnect while the count is 3 reports failure instead of retrying.
        attemptConnectBillingCount += 1;
        Log.d(LOG_TAG, "establishConnection");
        // The coefficients are refreshed on every attempt, before the queries that read them can
        // run.
        mapSkuCoefficient = RemoteConfigManager.fetchRemoteConfigDiscountCoefficient();
        List<QueryProductDetailsParams.Product> productList1 = new ArrayList<>();
        for (String productId : productIds) {
            productList1.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        List<QueryProductDetailsParams.Product> subList1 = new ArrayList<>();
        for (String productId : subIds) {
            subList1.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        // Fresh immutable copies are stored on every attempt, so the queries always use the
        // current id lists.
        productList = ImmutableList.copyOf(productList1);
        subList = ImmutableList.copyOf(subList1);
        // The client is connected only after the given delay, which is 30000 ms for retries.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(LOG_TAG, "establishConnection + onBillingSetupFinished");
                            queryProductDetails();
                            // Success is reported as soon as the queries are issued, before their
                            // asynchronous results fill mapProducts and the prices, so a caller
                            // cannot assume product data is ready yet.
                            initIAPFinish.onInitIapSuccessCallback();
                        } else {
                            // A setup result other than OK fails at once without retrying. Only a
                            // disconnect retries.
                            initIAPFinish.onInitIapFailCallback();
                            Log.d(LOG_TAG, "establishConnection fail + onBillingSetupFinished");
                        }

                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.d(LOG_TAG, "establishConnection + onBillingServiceDisconnected");
                        // Each retry goes through establishConnection, which increments the
                        // counter and rebuilds the lists before waiting 30 seconds.
                        if (attemptConnectBillingCount < 3) {
                            establishConnection(30000, initIAPFinish);
                        }
                        else{
                            initIAPFinish.onInitIapFailCallback();
                        }

                    }
                });
            }
        }, millisecondDelay);

    }

    /**
     * A second main-looper handler, used to open purchase screens on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores the callback, then opens the matching flow for a product loaded by
     * queryProductDetails. An unknown id, or a call made before the details arrive, does nothing
     * and the callback is never fired.
     */
    public void buyItem(String itemId, IPurchaseCallback callback) {
        this.purchaseCallback = callback;
        Log.d(LOG_TAG, "buyItem: " + itemId);
        // The product type reported by the store, not the id list, picks the flow: INAPP goes to
        // the one-time flow and anything else to the subscription flow.
        if (mapProducts != null && mapProducts.containsKey(itemId)) {
            ProductDetails productDetails = mapProducts.get(itemId);
            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                // The launch is posted to the main looper, so it runs after the current
                // main-thread work rather than inside this call.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchPurchaseFlowConsumable(productDetails);
                    }
                });

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchPurchaseFlowSub(productDetails);
                    }
                });

            }
        }
    }

    /**
     * Works like the callback overload, but clears any earlier callback first so a previous caller
     * is not notified for this purchase.
     */
    public void buyItem(String itemId) {
        Log.d(LOG_TAG, "buyItem: " + itemId);
        purchaseCallback = null;
        if (mapProducts != null && mapProducts.containsKey(itemId)) {
            ProductDetails productDetails = mapProducts.get(itemId);
            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchPurchaseFlowConsumable(productDetails);
                    }
                });

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchPurchaseFlowSub(productDetails);
                    }
                });

            }
        }
    }

    /**
     * Receives every purchase result from clients that were built with it. Canceled or failed
     * results and a null list are ignored, and each returned purchase is handled separately.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.d(LOG_TAG, "onPurchasesUpdated");
                    handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Field initializers run in the order they are written. The listener above is therefore
     * already set when this client is built, and the assignment inside the argument sets
     * currentActivity before the preferences line below reads it.
     */
    private BillingClient billingClient = BillingClient.newBuilder(currentActivity = GameActivity.self())
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases().build();
    /**
     * Stores unlock flags written by processPurchase, such as the hidden block and star flags,
     * under a private preferences file.
     */
    SharedPreferences inAppBillingPreferences = currentActivity.getSharedPreferences("in_app_billing_prefs", Context.MODE_PRIVATE);

    /**
     * Sends four independent asynchronous requests: INAPP details, subscription details, owned
     * subscriptions and owned one-time products. Their callbacks may arrive in any order. The
     * client must be connected and productList and subList must already be built by
     * establishConnection.
     */
    void queryProductDetails() {
        //query in app product
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The billing result is not checked here, so only the list's contents decide what is
        // stored.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResultInApp, productDetailsListInApp) -> {
            // process returned productDetailsList
            Log.d(LOG_TAG, "InApp ProductDetails: " + productDetailsListInApp);
            for (ProductDetails productDetails : productDetailsListInApp) {
                mapProducts.put(productDetails.getProductId(), productDetails);
                // The store's localized formatted price replaces the default display price for
                // this id.
                mapSkuPrice.put(productDetails.getProductId(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                // The comparison with 1f is exact, so only coefficients other than exactly 1
                // produce a pre-sale price.
                if (mapSkuCoefficient.containsKey(productDetails.getProductId()) && mapSkuCoefficient.get(productDetails.getProductId()) != 1f) {
                    // With the initial coefficient 2, a price of 8990000 micros becomes 8.99 × 2 =
                    // 17.98. With zero fraction digits that formats as 18 in the product's
                    // currency, for example "$18" in a US locale.
                    Float value = ((float) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) / 1000000L * (mapSkuCoefficient.get(productDetails.getProductId()));
                    String currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    NumberFormat formatter = NumberFormat.getCurrencyInstance();
                    formatter.setMaximumFractionDigits(0);
                    formatter.setCurrency(Currency.getInstance(currencyCode));
                    // The formatter uses the device locale's currency pattern, but the store's
                    // currency code sets the symbol, so the pre-sale price matches the currency of
                    // the real price.
                    String currencyFormatted = formatter.format(value);
                    mapSkuPreSalePrice.put(productDetails.getProductId(), currencyFormatted);
                }
                java.lang.reflect.Type typeCharacterItem = new TypeToken<CharacterItem>() {

                }.getType();
                Gson gsonCharacterItem = new Gson();
                // For ids containing "character", the character entry from remote config takes the
                // store price as a number (1990000 micros gives 1.99) and as formatted text.
                if (productDetails.getProductId().contains("character")) {
                    CharacterItem characterItem = RemoteConfigManager.characterMap.get(productDetails.getProductId());
                    characterItem.price = (float) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000F;
                    characterItem.formatPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    gsonCharacterItem.toJson(characterItem, typeCharacterItem);
                }
                java.lang.reflect.Type typeCharacterItemList = new TypeToken<ArrayList<CharacterItem>>() {

                }.getType();
                Gson gsonCharacterItemList = new Gson();
                gsonCharacterItemList.toJson(RemoteConfigManager.characterList, typeCharacterItemList);
            }

            // After all products are processed, the whole character list is serialized once and
            // saved under "character_list", so later reads see the store prices.
            java.lang.reflect.Type typeCharacterItemList = new TypeToken<ArrayList<CharacterItem>>() {

            }.getType();
            Gson gsonCharacterItemList = new Gson();
            String characterListJson = gsonCharacterItemList.toJson(RemoteConfigManager.characterList, typeCharacterItemList);
            SharedPrefsManager.getInstance().putString("character_list", characterListJson);
            Log.d(LOG_TAG, "fetchRemoteConfigCharacterItems: " + characterListJson);
            Log.d(LOG_TAG, "mapSkuPrice: " + mapSkuPrice.toString());
            Log.d(LOG_TAG, "mapSkuPreSalePrice: " + mapSkuPreSalePrice.toString());
        });
        QueryProductDetailsParams queryProductDetailsParamsSub = QueryProductDetailsParams.newBuilder()
                .setProductList(subList)
                .build();
        // Subscription details go into the same mapProducts and mapSkuPrice as one-time products,
        // keyed by product id.
        billingClient.queryProductDetailsAsync(queryProductDetailsParamsSub, (billingResultSubs, productDetailsListSubs) -> {
            // process returned productDetails
            Log.d(LOG_TAG, "Subs ProductDetails " + productDetailsListSubs);
            for (ProductDetails productDetails : productDetailsListSubs) {
                Log.d(LOG_TAG, "Product:" + productDetails);
                mapProducts.put(productDetails.getProductId(), productDetails);
                // The second pricing phase of the first offer is shown as the regular price, so
                // the offer must have at least two phases or this line throws.
                String priceDefault = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice();
                mapSkuPrice.put(productDetails.getProductId(), priceDefault);
                if (mapSkuCoefficient.containsKey(productDetails.getProductId()) && mapSkuCoefficient.get(productDetails.getProductId()) != 1f) {
                    Float value = ((float) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) / 1000000L * (mapSkuCoefficient.get(productDetails.getProductId()));
                    String currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    NumberFormat formatter = NumberFormat.getCurrencyInstance();
                    formatter.setMaximumFractionDigits(0);
                    formatter.setCurrency(Currency.getInstance(currencyCode));
                    String currencyFormatted = formatter.format(value);
                    mapSkuPreSalePrice.put(productDetails.getProductId(), currencyFormatted);
                }
            }
            Log.d(LOG_TAG, "mapSkuPrice: " + mapSkuPrice.toString());
            Log.d(LOG_TAG, "mapSkuPreSalePrice: " + mapSkuPreSalePrice.toString());
        });

        QueryPurchasesParams queryPurchaseSubs = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        // Any owned subscription in PURCHASED state that includes the remove-ads subscription
        // turns premium on, whether or not it has been acknowledged.
        billingClient.queryPurchasesAsync(queryPurchaseSubs, (billingResult, purchaseList) -> {
            Log.d(LOG_TAG, "queryProductDetails " + purchaseList.size());
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Purchase successful
                    if (purchase.getProducts().contains(SKU_REMOVE_ADS_SUBS)) {
                        // Active remove-ads subscription
                        Log.d(LOG_TAG, "Sub Success");
                        // Premium is only ever turned on here. An expired subscription simply
                        // stops appearing in the list.
                        BinoApplication.setIsPremium(true);
                    }
                }
            }
        });
        QueryPurchasesParams queryPurchaseInApp = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // Restores one-time ownership without going through handlePurchase, so nothing is granted,
        // consumed or acknowledged here.
        billingClient.queryPurchasesAsync(queryPurchaseInApp, (billingResult, purchaseList) -> {
            Log.d(LOG_TAG, "queryProductDetails " + purchaseList.size());
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Purchase successful
                    Log.d(LOG_TAG, "purchase: " + purchase.getProducts());
                    if (purchase.getProducts().contains(SKU_REMOVE_ADS)) {
                        // User purchased remove ads
                        Log.d(LOG_TAG, "Remove Ads Success");
                        BinoApplication.setIsPremium(true);
                    } else if (purchase.getProducts().get(0).contains("character")) {
                        String id = purchase.getProducts().get(0);
                        if (RemoteConfigManager.characterMap.containsKey(id)) {
                            CharacterItem characterItem = RemoteConfigManager.characterMap.get(id);
                            // Status 1 marks the character as owned. Ids missing from the
                            // remote-config map are skipped.
                            characterItem.status = 1;
                        }

                    }
                }
            }
        });
    }

    /**
     * Routes a purchase by its first product id. The product is treated as a subscription only
     * when its loaded details say SUBS, and otherwise mapSkuConsumable chooses between consuming
     * and acknowledging.
     */
    void handlePurchase(Purchase purchase) {
        Log.d(LOG_TAG, "handlePurchase: " + purchase.toString());
        String sku = purchase.getProducts().get(0);
        ProductDetails productDetails = null;
        if (mapProducts != null && mapProducts.containsKey(sku)) {
            productDetails = mapProducts.get(sku);
        }
        // A product whose details were never loaded cannot be recognised as a subscription and
        // goes down the one-time branch.
        if (productDetails == null || !productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            // Both containsKey and a true value are needed. For example, "character_3" has no
            // entry and is acknowledged as a non-consumable.
            if (mapSkuConsumable.containsKey(sku) && mapSkuConsumable.get(sku)) {
                handleConsumableProduct(purchase);
            } else {
                handleNonConsumableProduct(purchase);
            }
        } else {
            //handle subscription
            handleSubscriptionProduct(purchase);
        }
    }

    /**
     * Grants the reward for a purchase that the store has already consumed or acknowledged. It is
     * called only from those success callbacks, after the store confirms.
     */
    public void processPurchase(Purchase purchase) {
        String sku;
        // A null purchase or empty product list gives an empty id, which matches no branch, so
        // nothing is granted.
        if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() > 0) {
            sku = purchase.getProducts().get(0);
        } else {
            sku = "";
        }
        // Records how many coins this purchase added so the store scene's coin counter can be
        // raised once at the end. Branches that grant no coins leave it at 0.
        int amountCoin = 0;
        // Every coin branch follows the same order. It first adds to the saved "coinsCollectedGP"
        // total, then updates the live game scene only when one exists and gameFinishedInApp is
        // false. The saved total is therefore always kept, even when no scene is shown.
        if (sku.equals(InAppManager.SKU_COIN_DEFAULT_3)) {
            amountCoin = 3000;
            Log.d(LOG_TAG, "Purchase " + "SKU_COIN_DEFAULT_3");
            PlayGamesPrefUtil.getInstance(currentActivity).edit()
                    .putInt("coinsCollectedGP", PlayGamesPrefUtil.getInstance(currentActivity).getInt("coinsCollectedGP", 0) + 3000)
                    .apply();
            if (BinoResourcesManager.getInstance().gameScene != null && !BinoResourcesManager.getInstance().gameFinishedInApp) {
                BinoResourcesManager.getInstance().gameScene.currentCoinChange(3000, "IAP", "Buy item: coin_default_3");
                BinoResourcesManager.getInstance().gameScene.addToCoinNoAnimation();
            }
        } else if (sku.equals(InAppManager.SKU_REMOVE_ADS) || sku.equals(InAppManager.SKU_REMOVE_ADS_SUBS)) {
            Log.d(LOG_TAG, "Purchase is premium upgrade: " + "SKU_ADS or SKU_ADS_SUBS.");
            // Thank the user for purchasing premium!
            GameActivity.self().alert("Thank you for upgrading to premium!");
            // Give the user premium.
            BinoApplication.setIsPremium(true);
            // Remove-ads and its subscription share this branch, so either one makes the user
            // premium and notifies the current buyItem caller.
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseSuccess();
            }
        } else if (sku.equals(InAppManager.SKU_HIDDEN_BLOCK)) {
            // User purchased the hidden block
            // Unlock the hidden block in game
            inAppBillingPreferences.edit().putBoolean("hidden_block", true).commit();
            // The hidden block flag was saved with commit, which writes synchronously before this
            // log line.
            Log.d(LOG_TAG, "Purchase is hidden block by coin");
        } else if (sku.equals(InAppManager.SKU_COIN_DEFAULT_2)) {
            // User purchased coin_default_2
            // Add coin for user
            Log.d(LOG_TAG, "Purchase " + "SKU_COIN_DEFAULT_2 is mushroom");
            // Adds 1000 coins to the saved total.
            GameActivity.self().mPlayGamesPrefUtil.edit()
                    .putInt("coinsCollectedGP", GameActivity.self().mPlayGamesPrefUtil.getInt("coinsCollectedGP", 0) + 1000)
                    .apply();
            if (BinoResourcesManager.getInstance().gameScene != null && !BinoResourcesManager.getInstance().gameFinishedInApp) {
                BinoResourcesManager.getInstance().gameScene.currentCoinChange(1000, "IAP", "Buy item: coin_default_2");
                BinoResourcesManager.getInstance().gameScene.addToCoinNoAnimation();
            }
            amountCoin = 1000;
        } else if (sku.equals(InAppManager.SKU_COIN_DEFAULT_4) || sku.equals(InAppManager.SKU_STAR)) {
            // User purchased coin_default_4 or star
            // Add coin (and bombs for star) for user
            Log.d(LOG_TAG, "Purchase " + "SKU_COIN_DEFAULT_4 or SKU_STAR");
            // The "star" flag is set for both the 10000-coin pack and the star pack.
            inAppBillingPreferences.edit().putBoolean("star", true).commit();
            GameActivity.self().mPlayGamesPrefUtil.edit()
                    .putInt("coinsCollectedGP", GameActivity.self().mPlayGamesPrefUtil.getInt("coinsCollectedGP", 0) + 10000)
                    .apply();
            // Only the star pack adds 5 bombs, to the saved "bombBonus" count here and to the live
            // scene below.
            if (sku.equals(InAppManager.SKU_STAR)) {
                GameActivity.self().mPlayGamesPrefUtil.edit()
                        .putInt("bombBonus", GameActivity.self().mPlayGamesPrefUtil.getInt("bombBonus", 0) + 5)
                        .apply();

            }
            if (BinoResourcesManager.getInstance().gameScene != null && !BinoResourcesManager.getInstance().gameFinishedInApp) {
                Log.d(LOG_TAG, "Purchase " + "currentCoinChange");
                BinoResourcesManager.getInstance().gameScene.currentCoinChange(10000, "IAP", "Buy item: " + sku);
                BinoResourcesManager.getInstance().gameScene.addToCoinNoAnimation();
                if (sku.equals(InAppManager.SKU_STAR)) {
                    BinoResourcesManager.getInstance().gameScene.updateFreeBomb(5);
                }
            }
            // Both packs add 10000 coins. Star reaches the same 10000 and also adds the bombs.
            amountCoin = 10000;
        } else if (sku.equals(InAppManager.SKU_COIN_DEFAULT_1)) {
            // User purchased coin_default_1
            // Add coin for user
            Log.d(LOG_TAG, "Purchase " + "SKU_COIN_DEFAULT_1 is turtle");
            GameActivity.self().mPlayGamesPrefUtil.edit()
                    .putInt("coinsCollectedGP", GameActivity.self().mPlayGamesPrefUtil.getInt("coinsCollectedGP", 0) + 200)
                    .apply();
            if (BinoResourcesManager.getInstance().gameScene != null && !BinoResourcesManager.getInstance().gameFinishedInApp) {
                BinoResourcesManager.getInstance().gameScene.currentCoinChange(200, "IAP", "Buy item: " + sku);
                BinoResourcesManager.getInstance().gameScene.addToCoinNoAnimation();
            }
            amountCoin = 200;
        } else if (sku.equals(InAppManager.SKU_WORLD2)) {
            // Unlock world 2
            Log.d(LOG_TAG, "Purchase " + "SKU_WORLD2 is world 2");
            // World 2 is saved under "world_unlocked1", so each world's key carries its number
            // minus one.
            LevelPrefUtil.getInstance(currentActivity).edit().putBoolean("world_unlocked1", true).commit();
        } else if (sku.equals(InAppManager.SKU_WORLD3)) {
            // Unlock world 3
            Log.d(LOG_TAG, "Purchase " + "SKU_WORLD3 is world 3");
            // World 3 is saved under "world_unlocked2".
            LevelPrefUtil.getInstance(currentActivity).edit().putBoolean("world_unlocked2", true).commit();
        } else if (sku.equals(InAppManager.SKU_WORLD4)) {
            // Unlock world 4
            Log.d(LOG_TAG, "Purchase " + "SKU_WORLD4 is world 4");
            // World 4 is saved under "world_unlocked3".
            LevelPrefUtil.getInstance(currentActivity).edit().putBoolean("world_unlocked3", true).commit();
        } else if (sku.contains("character")) {
            // User purchased a character
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseSuccess();
            }
        }
        // Logged for every processed purchase, including ones that grant nothing.
        TrackingManager.logFirebasePurchaseEvent(purchase);
        // The store's coin counter counts towards a change; a purchase without coins has none.
        if (amountCoin == 0) return;
        // An open store shown as a child scene of the current scene takes priority. Otherwise the
        // store scene kept in BinoResourcesManager is updated, if one exists.
        if (SceneManager.getInstance().getCurrentScene().getChildScene() != null && SceneManager.getInstance().getCurrentScene().getChildScene() instanceof StoreScene) {
                StoreScene storeScene = (StoreScene) SceneManager.getInstance().getCurrentScene().getChildScene();
                storeScene.updateCoins(amountCoin);
        } else if(BinoResourcesManager.getInstance().storeScene!=null){
            BinoResourcesManager.getInstance().storeScene.updateCoins(amountCoin);
        }

    }

    /**
     * Acknowledges a new subscription purchase and only then grants it. An already acknowledged
     * purchase, or one not yet PURCHASED, is left alone and granted nothing here.
     */
    public void handleSubscriptionProduct(Purchase purchase) {
        Log.d(LOG_TAG, "handleSubscriptionProduct" + purchase.toString());
        // A subscription left unacknowledged after purchase is not kept by the store, so
        // acknowledging is needed before premium is granted.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The grant happens only after the store confirms the acknowledgement. If the
            // acknowledgement fails, nothing is granted, and onResume can pick the purchase up
            // again later.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult1) -> {
                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Each product of the purchase must be in mapProducts, and processPurchase
                    // runs once per subscription product. For a single-product purchase that means
                    // once.
                    for (String productId : purchase.getProducts()) {
                        if (mapProducts.get(productId).getProductType().equals(BillingClient.ProductType.SUBS)) {
                            processPurchase(purchase);
                            Log.d(LOG_TAG, "Purchase is successful" + productId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumes a finished one-time purchase so it can be bought again, and grants coins only after
     * the consume succeeds. Pending purchases return at once without being consumed or granted.
     */
    public void handleConsumableProduct(Purchase purchase) {
        Log.d(LOG_TAG, "handleConsumableProduct" + purchase.toString());
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The consume result is the only signal for granting, so a failed consume leaves the
        // purchase unconsumed and ungranted.
        billingClient.consumeAsync(consumeParams, (billingResult1, s) -> {
            // Handle the success of the consume operation.
            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchase(purchase);
            }
        });
    }

    /**
     * Acknowledges a finished non-consumable purchase, then grants it, shows a "premium user"
     * toast and stores "premium" as 1. This path covers every product routed here, including
     * worlds and characters.
     */
    public void handleNonConsumableProduct(Purchase purchase) {
        Log.d(LOG_TAG, "handleNonConsumableProduct" + purchase.toString());

        // Purchases already acknowledged are skipped entirely, so this path never grants twice for
        // the same purchase.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult2) -> {
                    if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        processPurchase(purchase);
                        // Runs inside the billing callback, with currentActivity as the toast's
                        // context.
                        Toast.makeText(currentActivity, "You are a premium user now", Toast.LENGTH_SHORT).show();
                        SharedPrefsManager.getInstance().putInt("premium", 1);
                    }
                });
            }
        }
    }

    /**
     * Builds and connects a new client, stores it in the shared billingClient field so later calls
     * use it, and records whether any subscription is owned.
     */
    void checkSubscription() {
        BillingClient finalBillingClient = BillingClient.newBuilder(currentActivity)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                })
                .build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    // You can query product details and purchases here.
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (result, purchases) -> {
                                // The flag is written only on an OK result, so a failed query
                                // leaves the last stored "isPremium" value as it was.
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.d("testOffer", purchases.size() + " size");
                                    // Any returned subscription counts, regardless of its product
                                    // id or purchase state. An empty list stores false.
                                    if (purchases.size() > 0) {
                                        SharedPrefsManager.getInstance().putBoolean("isPremium", true);
                                        int index = 0;
                                        for (Purchase purchase : purchases) {
                                            Log.d("testOffer", purchase.getOriginalJson());
                                            Log.d("testOffer", " index" + index);
                                            index++;
                                        }
                                    } else {
                                        SharedPrefsManager.getInstance().putBoolean("isPremium", false);
                                    }
                                }
                            });
                }
            }

            // A disconnect here is not retried, so the premium flag just keeps its previous value.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Opens the store's purchase screen for a one-time product. The outcome arrives later through
     * the client's listener, not from this call.
     */
    public void launchPurchaseFlowConsumable(ProductDetails productDetails) {
        Log.d(LOG_TAG, "launchPurchaseFlowConsumable: " + productDetails.toString());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();

        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow(currentActivity, billingFlowParams);
    }

    /**
     * Always buys the first subscription offer, so the product's offer list must not be empty.
     */
    public void launchPurchaseFlowSub(ProductDetails productDetails) {
        Log.d(LOG_TAG, "launchPurchaseFlow: " + productDetails.toString());
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(currentActivity, billingFlowParams);
    }

    /**
     * Finds PURCHASED subscriptions that are not yet acknowledged and runs them through
     * handlePurchase. This acknowledges and grants purchases that finished while the app was not
     * listening.
     */
    protected void onResume() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Purchases that are not acknowledged yet still have to be handled.
                                if (!purchase.isAcknowledged()) {
                                    // Acknowledged purchases are skipped because they were already
                                    // granted. handleSubscriptionProduct would ignore them anyway.
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Exactly one method is called per connection attempt chain. Success means setup passed and
     * queries were sent, not that product data has arrived.
     */
    public interface IInitIAPFinish {
        void onInitIapSuccessCallback();
        void onInitIapFailCallback();
    }
}
