package util;

/**
 * A completed store purchase as reported to the tracking services.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String packageName;
    private final int purchaseState;

    public Purchase(String sku, String orderId, String packageName, int purchaseState) {
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
