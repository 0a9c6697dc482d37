/*
 * Drives subscription billing through a wrapped billing client and records progress as an integer
 * order_state in KvStore. The value is -1 for none or for a purchase flow just launched, 0 once a
 * purchase is seen, 1 after OrderTask verifies it, and 2 after UserStatusTask succeeds.
 * startBilling must run before launchPurchase or endBilling, since it creates the client. Purchase
 * updates fill autoRenewing, planName and the last purchase that verifyPurchase sends. Every
 * callback goes only to the most recently added listener.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import um.billing.BillingClientWrapper;
import um.util.Logger;
import um.model.UserStatusModel;
import um.task.OrderTask;
import um.task.UserStatusTask;

import com.uniteman.common.SdkBootstrap;

public class PurchaseManager {

    private BillingClientWrapper billingClient;
    private boolean autoRenewing;
    private String planName;
    private com.android.billingclient.api.Purchase lastPurchase;
    /**
     * Token of the last purchase that triggered onPurchased; setupBilling resets it to empty, so
     * the first update after each start notifies.
     */
    private String lastPurchaseToken;
    private List<PurchaseListener> listeners = new ArrayList<>();

    public static PurchaseManager getInstance() {
        return PurchaseManagerHolder.instance;
    }

    public void startBilling(Activity activity) {
        setupBilling(activity);
    }

    public boolean isAutoRenewing() {
        return this.autoRenewing;
    }

    public String getPlanName() {
        return this.planName;
    }

    public void addListener(PurchaseListener listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(PurchaseListener listener) {
        if (this.listeners != null && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * True only for state 0; states 1 and 2, written after verification and after the status
     * fetch, return false.
     */
    public boolean isOrderPaid() {
        return KvStore.getInstance().getStore().decodeInt("order_state", -1) == 0;
    }

    private void setupBilling(Activity activity) {
        this.lastPurchaseToken = "";
        this.billingClient = new BillingClientWrapper(activity, new BillingClientWrapper.BillingCallback() {
            @Override
            public void onBillingClientSetupFinished() {
                Logger.debug("onBillingClientSetupFinished");
            }

            @Override
            public void onPurchasesUpdated(List<com.android.billingclient.api.Purchase> purchases) {
                Logger.debug("onPurchasesUpdated: " + purchases.toString());
                if (!purchases.isEmpty()) {
                    // The final element of the list is taken as the current purchase.
                    lastPurchase = purchases.get(purchases.size() - 1);
                    autoRenewing = lastPurchase.isAutoRenewing();
                    SdkBootstrap.setDebugMode(autoRenewing);

                    // Known product ids map to display names; any other id leaves planName empty.
                    switch (lastPurchase.getSku()) {
                        case "1_week_with_7_days_trial":
                            planName = "1 Week";
                            break;
                        case "1month":
                            planName = "1 Month";
                            break;
                        case "12months_updatefee":
                            planName = "1 Year";
                            break;
                        default:
                            planName = "";
                            break;
                    }

                    // Only promotes -1 to 0, so a stored 1 or 2 is not lowered by a repeated
                    // update.
                    if (KvStore.getInstance().getStore().decodeInt("order_state", -1) == -1) {
                        KvStore.getInstance().getStore().encode("order_state", 0);
                    }

                    // A repeated token stops here, after autoRenewing, planName and order_state
                    // are already updated, so listeners hear onPurchased once per token.
                    if (lastPurchaseToken.equals(lastPurchase.getPurchaseToken())) {
                        return;
                    } else {
                        lastPurchaseToken = lastPurchase.getPurchaseToken();
                    }

                    if (listeners != null && listeners.size() > 0) {
                        if (listeners.get(listeners.size() - 1) != null) {
                            listeners.get(listeners.size() - 1).onPurchased();
                        }
                    }
                } else {
                    // An empty purchase list resets order_state to -1.
                    KvStore.getInstance().getStore().encode("order_state", -1);
                }
            }
        });
    }

    public void endBilling() {
        // Throws NullPointerException if startBilling has not run, since billingClient is only
        // assigned in setupBilling.
        this.billingClient.destroy();
    }

    public void launchPurchase(String productId) {
        // With enable_premium set, nothing happens; otherwise order_state is reset to -1 before
        // the flow, so a fresh update can promote it to 0.
        if (KvStore.getInstance().getStore().decodeBool("enable_premium", false)) {
            return;
        } else {
            KvStore.getInstance().getStore().encode("order_state", -1);
        }

        billingClient.initiatePurchaseFlow(productId, "subs");
    }

    public void verifyPurchase() {
        // Sends the purchase last seen by onPurchasesUpdated, which is null until an update with
        // purchases arrives.
        new OrderTask(this.lastPurchase, new OrderTask.Callback() {
            @Override
            public void onSuccess() {
                KvStore.getInstance().getStore().encode("order_state", 1);
                if (listeners != null && listeners.size() > 0) {
                    if (listeners.get(listeners.size() - 1) != null) {
                        listeners.get(listeners.size() - 1).onVerified();
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
                Logger.error(message);
                if (listeners != null && listeners.size() > 0) {
                    if (listeners.get(listeners.size() - 1) != null) {
                        listeners.get(listeners.size() - 1).onVerifyFailed(code);
                    }
                }
            }
        }).execute();
    }

    public void fetchUserStatus() {
        // On success, state 2 overwrites any earlier state, including 1; errors leave order_state
        // unchanged.
        new UserStatusTask(0, new UserStatusTask.Callback() {
            @Override
            public void onSuccess(UserStatusModel model) {
                KvStore.getInstance().getStore().encode("order_state", 2);
                if (listeners != null && listeners.size() > 0) {
                    if (listeners.get(listeners.size() - 1) != null) {
                        listeners.get(listeners.size() - 1).onUserStatus(model);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (listeners != null && listeners.size() > 0) {
                    if (listeners.get(listeners.size() - 1) != null) {
                        listeners.get(listeners.size() - 1).onError(message);
                    }
                }
                Logger.error(message);
            }
        }).execute();
    }

    /**
     * Does nothing until startBilling has created the client.
     */
    public void refreshPurchases() {
        if (this.billingClient != null) {
            this.billingClient.queryPurchases();
        }
    }

    public static class PurchaseManagerHolder {
        public static final PurchaseManager instance = new PurchaseManager();
    }

    public interface PurchaseListener {
        void onPurchased();
        void onVerifyFailed(int code);
        void onError(String message);
        void onUserStatus(UserStatusModel model);
        void onVerified();
    }

}
