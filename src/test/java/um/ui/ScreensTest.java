/*
 * Robolectric tests of the secondary screens, each started from freshStart and driven through its
 * full lifecycle by start(). They click real views and read the outcome from view visibility and
 * drawable resource ids. Other evidence comes from toasts, started intents, result codes,
 * isFinishing, the key-value store and PurchaseManager. Some waits go through runUntil because the
 * outcome arrives after the main looper runs.
 */
package um.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.free.unblock.unlimited.catchvpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.KvStore;
import app.core.PurchaseManager;
import app.feedback.adapter.FeedbackAdapter;
import um.ui.about.AboutUsActivity;
import um.ui.bonus.BonusActivity;
import um.ui.dialog.RetryTipsActivity;
import um.ui.dialog.SignInFailDialogActivity;
import um.ui.dialog.SignInSuccessDialogActivity;
import um.ui.dialog.TestVipDialogActivity;
import um.ui.dialog.ThanksActivity;
import um.ui.dialog.TimeOutDialogActivity;
import um.ui.dialog.VipDialogActivity;
import um.ui.dialog.XmasDiscountDialogActivity;
import um.ui.faq.FaqActivity;
import um.ui.feedback.FeedbackActivity;
import um.ui.vip.VipFaqActivity;

import static app.AppTestSupport.freshStart;
import static app.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * The intent is passed through as given; tests pass null when the screen needs no extras.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Drawables cannot be compared directly, so the resource id each one was created from is
     * compared.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The precondition is that the answer starts hidden. The first click must show it with the
     * "shown" icon, and the second must hide it again with the "hidden" icon, so the order of the
     * checks matters.
     */
    private static void assertToggles(Activity activity, int question, int answer, int icon, int shown, int hidden) {
        View answerView = activity.findViewById(answer);
        assertEquals(View.GONE, answerView.getVisibility());
        activity.findViewById(question).performClick();
        assertEquals(View.VISIBLE, answerView.getVisibility());
        assertEquals(shown, imageOf(activity, icon));
        activity.findViewById(question).performClick();
        assertEquals(View.GONE, answerView.getVisibility());
        assertEquals(hidden, imageOf(activity, icon));
    }

    @Test
    public void theFaqsToggleTheirAnswers() {
        FaqActivity faq = start(FaqActivity.class, null);
        assertToggles(faq, R.id.rl1, R.id.answer1, R.id.iv1, R.drawable.faq_question_show, R.drawable.faq_question);
        assertToggles(faq, R.id.rl8, R.id.answer8, R.id.iv8, R.drawable.faq_question_show, R.drawable.faq_question);
        VipFaqActivity vipFaq = start(VipFaqActivity.class, null);
        // The VIP FAQ uses its own pair of icons, unlike the plain FAQ.
        assertToggles(vipFaq, R.id.rl3, R.id.answer3, R.id.iv3, R.drawable.vip_faq_show, R.drawable.vip_faq_hide);
    }

    @Test
    public void feedbackConfirmFollowsTheBoxesAndASubmissionShowsTheBackendsAnswer() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        RecyclerView list = feedback.findViewById(R.id.recycler_view);
        View confirm = feedback.findViewById(R.id.confirm);
        // setup lays out the list, so the holders at positions 0 and 1 already exist.
        CheckBox first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox_state);
        CheckBox second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox_state);
        // Confirm starts disabled and follows whether any box is checked. Checking both and then
        // clearing the first leaves only the second, which the selection text shows as its tag
        // plus a newline.
        assertFalse(confirm.isEnabled());
        first.setChecked(true);
        second.setChecked(true);
        first.setChecked(false);
        assertTrue(confirm.isEnabled());
        assertEquals(second.getTag() + "\n", ((FeedbackAdapter) list.getAdapter()).getSelectedProblems());
        second.setChecked(false);
        assertFalse(confirm.isEnabled());

        second.setChecked(true);
        String selected = second.getTag() + "\n";
        // Rebinding row 1 with item 0's data unchecks the box but leaves the selection unchanged.
        // That proves the adapter keeps its own selection and binding does not feed the box state
        // back into it.
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(1), 0);
        assertFalse(second.isChecked());
        assertEquals(selected, ((FeedbackAdapter) list.getAdapter()).getSelectedProblems());
        confirm.performClick();
        runUntil(() -> feedback.getString(R.string.msg_feedback_submit_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEnabledBonusClaimReachesTheBackendAndStoresTheFlagItReturns() throws Exception {
        // The rate flag is set before the screen starts so the claim in row 2 is enabled.
        KvStore.getInstance().getStore().encode("enable_rate", true);
        BonusActivity bonus = start(BonusActivity.class, null);
        RecyclerView list = bonus.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.call_to_action).performClick();
        // The store intent is read from the application's started-activity queue.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + bonus.getPackageName(), store.getDataString());
        // The default here is true, so a missing key keeps the wait going; only an explicit stored
        // false ends it.
        runUntil(() -> !KvStore.getInstance().getStore().decodeBool("enable_rate", true));
    }

    @Test
    public void withNoMailAppTheFeedbackButtonsLeaveTheirScreenOpen() {
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException. The screens must handle that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FaqActivity faq = start(FaqActivity.class, null);
        faq.findViewById(R.id.feedback).performClick();
        assertFalse(faq.isFinishing());
        BonusActivity bonus = start(BonusActivity.class, null);
        RecyclerView list = bonus.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.call_to_action).performClick();
        assertFalse(bonus.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStorePage() {
        AboutUsActivity about = start(AboutUsActivity.class, null);
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        about.findViewById(R.id.about_update).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + about.getPackageName(), store.getDataString());
    }

    @Test
    public void theWebPageLoadsItsUrl() {
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", "http://127.0.0.1:18080/config"));
        // The WebView is the first child of the container.
        WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.container)).getChildAt(0);
        assertEquals("http://127.0.0.1:18080/config", shadowOf(view).getLastLoadedUrl());
        // The page must never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDialogScreensCloseOnTheirButtonAndThanksClosesItself() throws Exception {
        // Each row pairs a dialog screen with the button that should finish it. Element 0 needs an
        // unchecked cast, hence @SuppressWarnings.
        Object[][] dialogs = {{SignInSuccessDialogActivity.class, R.id.sign_in_ok},
                {SignInFailDialogActivity.class, R.id.sign_in_ok}, {TimeOutDialogActivity.class, R.id.sign_in_ok},
                {VipDialogActivity.class, R.id.enjoy_now}, {TestVipDialogActivity.class, R.id.enjoy_now},
                {XmasDiscountDialogActivity.class, R.id.close}, {RetryTipsActivity.class, R.id.cancel}};
        for (Object[] dialog : dialogs) {
            Activity screen = start((Class<? extends Activity>) dialog[0], null);
            screen.findViewById((Integer) dialog[1]).performClick();
            // The simple class name is the assert message, so a failure names the screen.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        ThanksActivity thanks = start(ThanksActivity.class, null);
        // Thanks is still open right after setup and finishes on its own only once the looper
        // runs.
        assertFalse(thanks.isFinishing());
        runUntil(thanks::isFinishing);
    }

    @Test
    public void theRetryTipsOfferRetryOnlyWhenAskedAndAnswerOk() {
        // Without the "retry" extra, the retry button is hidden.
        assertEquals(View.GONE, start(RetryTipsActivity.class, null).findViewById(R.id.retry).getVisibility());
        RetryTipsActivity tips = start(RetryTipsActivity.class, new Intent().putExtra("retry", true));
        tips.findViewById(R.id.retry).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tips).getResultCode());
        assertTrue(tips.isFinishing());
    }

    @Test
    public void theXmasOfferStartsTheMonthlyPurchase() throws Exception {
        XmasDiscountDialogActivity xmas = start(XmasDiscountDialogActivity.class, null);
        // Billing is started with this screen, and paid purchases are switched on only inside the
        // try. finally switches them off for later tests.
        PurchaseManager.getInstance().startBilling(xmas);
        BillingClient.setPurchasesPaid(true);
        try {
            // A weekly plan is bought first, so the switch to "1 Month" proves the button launched
            // the monthly purchase.
            PurchaseManager.getInstance().launchPurchase("1_week_with_7_days_trial");
            assertEquals("1 Week", PurchaseManager.getInstance().getPlanName());
            xmas.findViewById(R.id.btn).performClick();
            assertEquals("1 Month", PurchaseManager.getInstance().getPlanName());
        } finally {
            BillingClient.setPurchasesPaid(false);
        }
    }
}
