/*
 * Stand-in for the billing library's purchase record (see BillingClient beside it): the
 * subscription's product id, its token and whether it renews.
 */
package com.android.billingclient.api;

public class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final boolean autoRenewing;

    public Purchase(String sku, String purchaseToken, boolean autoRenewing) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", " + purchaseToken + ", autoRenewing=" + autoRenewing + "}";
    }
}
