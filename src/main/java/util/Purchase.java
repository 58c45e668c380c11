/*
 * A read-only view; nothing here sets or checks these values.
 */
package util;

/**
 * A completed store purchase as reported to the tracking services.
 */
public interface Purchase {
    String getSku();

    String getOrderId();

    String getPackageName();

    int getPurchaseState();
}
