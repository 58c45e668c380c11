// Stands in for Play Billing's BillingClient: answers unpaid. It connects (OK), answers product queries only with products a test registered, owns no purchases, and a purchase flow is cancelled unless a test said the product is bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    private static final Map<String, ProductDetails> products = new HashMap<>();
    private static final Set<String> bought = new HashSet<>();
    /** Purchases made through a flow and not consumed, by purchase token. */
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test hook: the store offers this product; product queries for its id and type answer it. */
    public static void testAddProduct(ProductDetails productDetails) {
        products.put(productDetails.getProductId(), productDetails);
    }

    /** Test hook: the user buys this product whenever its purchase flow is launched. */
    public static void testBuy(String productId) {
        bought.add(productId);
    }

    /** Test hook: forgets products, bought ids and owned purchases. */
    public static void testReset() {
        products.clear();
        bought.clear();
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }

    /**
     * This stub always answers OK without binding to Google Play, so onBillingServiceDisconnected
     * is never called; Play Billing can report a setup error or a lost connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        later(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        later(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        later(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * No purchase screen opens and the activity is ignored; Play Billing shows the Play purchase
     * flow, where the user decides the outcome.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        later(() -> {
            if (!bought.contains(details.getProductId())) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            orders++;
            Purchase purchase = new Purchase(details.getProductId(), details.getProductType(),
                    "token-" + orders, "order-" + orders, context.getPackageName(), false);
            owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null) {
            owned.put(params.purchaseToken, new Purchase(purchase.getProducts().get(0), purchase.productType,
                    purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getPackageName(), true));
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        later(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        later(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws IllegalArgumentException when no listener was set or pending
         * purchases were not enabled; this stub builds regardless.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
