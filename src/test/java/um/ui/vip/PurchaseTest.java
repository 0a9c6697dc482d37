/*
 * Tests of the purchase flow. openVip opens LineActivity first, whose Javadoc says it starts
 * billing, and only then VipActivity. BillingClient.setPurchasesPaid decides whether purchases
 * come back paid; tearDown always switches it off. The results are read from PurchaseManager and
 * the stored keys order_state, enable_premium, disable_ad, expired_day and remain_seconds. Screens
 * started from VipActivity are picked up through nextStarted.
 */
package um.ui.vip;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.free.unblock.unlimited.catchvpn.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;

import app.core.KvStore;
import app.core.PurchaseManager;
import app.line.LineActivity;
import um.ui.dialog.RetryTipsActivity;

import static app.AppTestSupport.backend;
import static app.AppTestSupport.freshStart;
import static app.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * openVip sets launcher before vip, so whenever vip is non-null in tearDown, launcher is too.
     */
    private ActivityController<LineActivity> launcher;
    private ActivityController<VipActivity> vip;
    private MMKV store;

    @Before
    public void setUp() throws Exception {
        freshStart();
        store = KvStore.getInstance().getStore();
    }

    /** Opens the launcher, which starts billing, and then the purchase screen. */
    private void openVip() throws Exception {
        launcher = Robolectric.buildActivity(LineActivity.class).setup();
        // The launcher's two tab fragments must exist before VipActivity opens.
        runUntil(() -> launcher.get().getSupportFragmentManager().getFragments().size() == 2);
        vip = Robolectric.buildActivity(VipActivity.class).setup();
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesPaid(false);
        if (vip != null) {
            vip.pause().stop().destroy();
            launcher.pause().stop().destroy();
        }
    }

    private Intent nextStarted() throws Exception {
        // peek waits without taking the intent, and get then removes it, so the next call waits
        // for a newer start.
        runUntil(() -> shadowOf(vip.get()).peekNextStartedActivity() != null);
        return shadowOf(vip.get()).getNextStartedActivity();
    }

    @Test
    public void aPlanStaysUnpaidUnlessTheStorePaysIt() throws Exception {
        openVip();
        vip.get().findViewById(R.id.start_trial).performClick();
        assertNull(shadowOf(vip.get()).getNextStartedActivity());
        assertFalse(PurchaseManager.getInstance().isOrderPaid());
        // The default 5 means that reading -1 proves a stored value, not a missing key.
        assertEquals(-1, store.decodeInt("order_state", 5));
    }

    @Test
    public void aPaidPurchaseIsVerifiedItsStatusStoredAndTheDetailOpened() throws Exception {
        openVip();
        BillingClient.setPurchasesPaid(true);
        vip.get().findViewById(R.id.start_trial).performClick();

        Intent detail = nextStarted();
        assertEquals(VipDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("success", false));
        assertTrue(vip.get().isFinishing());
        assertEquals("1 Month", PurchaseManager.getInstance().getPlanName());
        // The default -1 means that 2 can only come from the store.
        assertEquals(2, store.decodeInt("order_state", -1));
        assertTrue(store.decodeBool("enable_premium"));
        assertTrue(store.decodeBool("disable_ad"));
        // expired_day is in seconds. What is left must lie within 60 seconds below 30 days, so
        // above 2591940 and at most 2592000; the slack covers the time since it was stored.
        long left = store.decodeLong("expired_day") - System.currentTimeMillis() / 1000;
        assertTrue(left > 30 * 86400 - 60 && left <= 30 * 86400);
        // More than 29 days, 2505600 seconds, must remain.
        assertTrue(store.decodeLong("remain_seconds") > 29 * 86400);
    }

    @Test
    public void aRefusedVerificationOffersRetryThreeTimesThenOnlyTheTips() throws Exception {
        openVip();
        BillingClient.setPurchasesPaid(true);
        // "unknown_plan" is bought directly, and its verification is refused each time.
        PurchaseManager.getInstance().launchPurchase("unknown_plan");
        for (int failure = 1; failure <= 4; failure++) {
            Intent tips = nextStarted();
            assertEquals(RetryTipsActivity.class.getName(), tips.getComponent().getClassName());
            // Failures 1 to 3 offer retry and the fourth does not; each of the first three is
            // answered RESULT_OK, which sends another verification.
            assertEquals(failure <= 3, tips.getBooleanExtra("retry", false));
            if (failure < 4) {
                shadowOf(vip.get()).receiveResult(tips, Activity.RESULT_OK, null);
            }
        }
        assertFalse(store.decodeBool("enable_premium"));
    }

    @Test
    public void aVerificationWithoutAnswerOffersRetry() throws Exception {
        openVip();
        BillingClient.setPurchasesPaid(true);
        // With no backend answer, retry is offered; finally switches the backend back on for later
        // tests.
        backend(false);
        try {
            vip.get().findViewById(R.id.start_trial).performClick();
            Intent tips = nextStarted();
            assertEquals(RetryTipsActivity.class.getName(), tips.getComponent().getClassName());
            assertTrue(tips.getBooleanExtra("retry", false));
        } finally {
            backend(true);
        }
    }

    @Test
    public void planNamesFollowTheBoughtProduct() {
        // Each product id maps to a plan name, and any unknown product maps to an empty name.
        String[][] plans = {{"1_week_with_7_days_trial", "1 Week"}, {"1month", "1 Month"},
                {"12months_updatefee", "1 Year"}, {"other", ""}};
        PurchaseManager.getInstance().startBilling(Robolectric.buildActivity(Activity.class).setup().get());
        BillingClient.setPurchasesPaid(true);
        for (String[] plan : plans) {
            PurchaseManager.getInstance().launchPurchase(plan[0]);
            assertEquals(plan[1], PurchaseManager.getInstance().getPlanName());
            assertTrue(PurchaseManager.getInstance().isOrderPaid());
        }
    }

    @Test
    public void theVipDetailShowsPlanExpiryAndAutoRenewal() {
        // expired_day is stored in seconds, so the expected date formats the same value times 1000
        // in milliseconds.
        store.encode("expired_day", 1700000000L);
        ActivityController<VipDetailActivity> detail = Robolectric.buildActivity(VipDetailActivity.class).setup();
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(1700000000000L),
                ((TextView) detail.get().findViewById(R.id.day)).getText().toString());
        assertEquals(detail.get().getString(R.string.free_trail),
                ((TextView) detail.get().findViewById(R.id.plan)).getText().toString());
        assertEquals("OFF", ((TextView) detail.get().findViewById(R.id.auto)).getText().toString());

        PurchaseManager.getInstance().startBilling(detail.get());
        BillingClient.setPurchasesPaid(true);
        PurchaseManager.getInstance().launchPurchase("12months_updatefee");
        // A new detail screen is built so that it reads the plan after the purchase.
        detail = Robolectric.buildActivity(VipDetailActivity.class).setup();
        assertEquals("1 Year", ((TextView) detail.get().findViewById(R.id.plan)).getText().toString());
        assertEquals("ON", ((TextView) detail.get().findViewById(R.id.auto)).getText().toString());
    }
}
