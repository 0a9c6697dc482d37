package um.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Connects to the billing client and reports the owned subscriptions when set up and when asked,
 * and the purchases that each purchase flow ends with.
 */
public class BillingClientWrapper {

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient client;

    public BillingClientWrapper(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Every purchase-flow result goes straight to onPurchasesUpdated, the same callback as
        // queries.
        this.client = new BillingClient(activity, purchases -> callback.onPurchasesUpdated(purchases));
        // Once connected, setup finished is reported first, then the owned subscriptions.
        this.client.startConnection(() -> {
            callback.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    public void initiatePurchaseFlow(String productId, String skuType) {
        client.launchBillingFlow(activity, productId, skuType);
    }

    public void queryPurchases() {
        // Only subscriptions are queried; one-time products never appear in this report.
        callback.onPurchasesUpdated(client.queryPurchases(BillingClient.SkuType.SUBS));
    }

    /**
     * After this the client is disconnected and the wrapper should not be used again.
     */
    public void destroy() {
        client.endConnection();
    }

    public interface BillingCallback {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
