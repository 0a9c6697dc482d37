/*
 * Stand-in for the app store's billing client, which cannot be had here. It answers unpaid: the
 * store holds no subscription and every purchase flow ends without a purchase, unless a test's own
 * call to setPurchasesPaid(true) lets the flows complete.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static boolean purchasesPaid;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: whether the purchase flows that follow are paid.
     */
    public static synchronized void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
        if (!paid) {
            ownedPurchases.clear();
        }
    }

    public void startConnection(Runnable onSetupFinished) {
        connected = true;
        onSetupFinished.run();
    }

    public void endConnection() {
        connected = false;
    }

    public void launchBillingFlow(Activity activity, String sku, String skuType) {
        synchronized (BillingClient.class) {
            if (connected && purchasesPaid) {
                ownedPurchases.add(new Purchase(sku, UUID.randomUUID().toString(), true));
            }
        }
        listener.onPurchasesUpdated(queryPurchases(skuType));
    }

    public List<Purchase> queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return connected ? new ArrayList<>(ownedPurchases) : new ArrayList<>();
        }
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public static class SkuType {
        public static final String SUBS = "subs";
    }
}
