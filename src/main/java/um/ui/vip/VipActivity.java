/*
 * Subscription purchase screen: the user picks a weekly, monthly or yearly plan, launches the
 * matching purchase through PurchaseManager, and then follows the listener callbacks through
 * verification and a user-status fetch. onCreate registers verifyCallback and onDestroy removes
 * it. Between those two, onPurchased starts verification, onVerified requests the status, and
 * onUserStatus or onError closes the screen and opens VipDetailActivity. A failed verification
 * with certain codes opens RetryTipsActivity, whose OK result runs verification again.
 * updateUserStatus writes the fetched status to the MMKV store and broadcasts it through
 * ObserverRegistry.
 */
package um.ui.vip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;
import com.tencent.mmkv.MMKV;
import com.uniteman.common.SdkBootstrap;

import app.core.KvStore;
import app.core.ObserverRegistry;
import app.core.PurchaseManager;
import um.model.UserStatusModel;
import um.ui.base.BaseActivity;
import um.ui.dialog.RetryTipsActivity;

public class VipActivity extends BaseActivity {

    /**
     * Radio buttons whose children must be in the order weekly, monthly, yearly, because the icon
     * handlers and the default selection address them by child index 0, 1 and 2.
     */
    private RadioGroup planGroup;

    private TextView startTrialButton;

    private ImageView backButton;

    private ImageView faqButton;

    private ProgressDialog progressDialog;

    /**
     * Indicator images beside each plan; selectPlan shows the selected drawable on one of them and
     * clears the other two.
     */
    private ImageView weeklyIcon;
    private ImageView monthlyIcon;
    private ImageView yearlyIcon;

    /**
     * Counts the verification failures that opened the retry prompt since the last onPurchased,
     * and decides whether the prompt gets the "retry" extra.
     */
    private int retryCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // Order matters: the views must be found before bindListeners, because bindListeners
        // attaches listeners to them and checks the default radio button, which calls
        // onPlanChecked at once.
        initViews();
        registerVerifyCallback();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        faqButton = findViewById(R.id.vip_faq);

        planGroup = findViewById(R.id.radio);

        startTrialButton = findViewById(R.id.start_trial);

        weeklyIcon = findViewById(R.id.weekly1);
        monthlyIcon = findViewById(R.id.monthly1);
        yearlyIcon = findViewById(R.id.yearly1);

    }

    private void registerVerifyCallback() {
        PurchaseManager.getInstance().addListener(verifyCallback);
    }


    private void onBackClick(View v) {
        finish();
    }

    /**
     * Attaches all handlers first, then checks the monthly button (child 1). Because onPlanChecked
     * is already attached at that point, the check highlights the monthly icon through
     * selectPlan(1).
     */
    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        faqButton.setOnClickListener(this::onFaqClick);
        planGroup.setOnCheckedChangeListener(this::onPlanChecked);
        weeklyIcon.setOnClickListener(this::onWeeklyClick);
        monthlyIcon.setOnClickListener(this::onMonthlyClick);
        yearlyIcon.setOnClickListener(this::onYearlyClick);
        startTrialButton.setOnClickListener(this::onStartTrialClick);

        ((RadioButton) planGroup.getChildAt(1)).setChecked(true);

    }

    private void onFaqClick(View v) {
        Intent intent = new Intent(this, VipFaqActivity.class);
        startActivity(intent);
    }

    /**
     * Maps the checked radio id to a plan index for selectPlan; any other id leaves the icons
     * unchanged.
     */
    private void onPlanChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.weekly:
                selectPlan(0);
                break;
            case R.id.monthly:
                selectPlan(1);
                break;
            case R.id.yearly:
                selectPlan(2);
                break;
        }
    }

    /**
     * Icon taps do not highlight anything directly: checking the radio button fires onPlanChecked,
     * which keeps the group state and the icons in step.
     */
    private void onWeeklyClick(View v) {
        ((RadioButton) planGroup.getChildAt(0)).setChecked(true);
    }

    private void onMonthlyClick(View v) {
        ((RadioButton) planGroup.getChildAt(1)).setChecked(true);
    }

    private void onYearlyClick(View v) {
        ((RadioButton) planGroup.getChildAt(2)).setChecked(true);
    }

    /**
     * Reads the group's current selection and launches the purchase for the matching product id;
     * if no button is checked (id -1), no purchase starts.
     */
    private void onStartTrialClick(View v) {
        switch (planGroup.getCheckedRadioButtonId()) {
            case R.id.weekly:
                PurchaseManager.getInstance().launchPurchase("1_week_with_7_days_trial");
                break;
            case R.id.monthly:
                PurchaseManager.getInstance().launchPurchase("1month");
                break;
            case R.id.yearly:
                PurchaseManager.getInstance().launchPurchase("12months_updatefee");
                break;
        }
    }

    /**
     * Clears all three icons to transparent first, so switching plans leaves only the new one
     * marked; an index outside 0-2 leaves all three cleared.
     */
    private void selectPlan(int planIndex) {

        weeklyIcon.setImageResource(R.color.transparent);
        monthlyIcon.setImageResource(R.color.transparent);
        yearlyIcon.setImageResource(R.color.transparent);

        switch (planIndex) {
            case 0:
                weeklyIcon.setImageResource(R.drawable.ic_radio_fg);
                break;
            case 1:
                monthlyIcon.setImageResource(R.drawable.ic_radio_fg);

                break;
            case 2:
                yearlyIcon.setImageResource(R.drawable.ic_radio_fg);
                break;
        }
    }

    /**
     * Created when the field is initialized, so it already exists when onCreate registers it;
     * onDestroy must pass this same instance to removeListener.
     */
    private PurchaseManager.PurchaseListener verifyCallback = new PurchaseManager.PurchaseListener() {

        @Override
        public void onPurchased() {
            // Ignores callbacks that arrive after finish(), so no dialog is shown on an activity
            // that is closing.
            if (isFinishing()) return;

            // A new purchase starts with a fresh retry count.
            retryCount = 0;

            // Verification starts only for a paid order. The dialog cannot be cancelled by the
            // user, who must wait until a later callback dismisses it.
            if (PurchaseManager.getInstance().isOrderPaid()) {
                progressDialog = ProgressDialog.show(VipActivity.this, "", getString(R.string.vip_verifying));
                progressDialog.setCancelable(false);
                PurchaseManager.getInstance().verifyPurchase();
            }
        }

        @Override
        public void onVerified() {
            // fetch user status
            PurchaseManager.getInstance().fetchUserStatus();
        }

        @Override
        public void onVerifyFailed(int code) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Only codes 3, 99 and -1 lead to the retry prompt; any other code just dismisses the
            // dialog.
            if (code == 3 || code == 99 || code == -1) {
                // ask the user whether to retry verification
                Intent intent = new Intent(VipActivity.this, RetryTipsActivity.class);
                // The "retry" extra is set for the first three prompts (retryCount 0, 1, 2); from
                // the fourth failure on, the prompt opens without it. retryCount grows on every
                // prompt.
                if (retryCount < 3) {
                    intent.putExtra("retry", true);
                }
                retryCount++;
                startActivityForResult(intent, 293);
            }
        }

        @Override
        public void onUserStatus(UserStatusModel userStatusModel) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // The status is saved before the next screen opens, so VipDetailActivity reads the
            // updated expiry from storage.
            updateUserStatus(userStatusModel);

            Intent intent = new Intent(VipActivity.this, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
            finish();
        }

        // Leaves the same way as onUserStatus, opening the detail screen with "success" set, but
        // it stores no new status, so that screen shows whatever the store already holds.
        @Override
        public void onError(String msg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Intent intent = new Intent(VipActivity.this, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Copies the status model into the shared MMKV store under fixed keys that other screens read,
     * for example expired_day, which VipDetailActivity reads.
     */
    private void updateUserStatus(UserStatusModel model) {
        MMKV storage = KvStore.getInstance().getStore();

        storage.encode("remain_seconds", model.getR_secs());
        storage.encode("enable_premium", model.isEnable_premium());
        storage.encode("enable_rate", model.isEnable_rate());
        storage.encode("enable_sign_in", model.isEnable_signin());
        storage.encode("enable_like_us", model.isEnable_facebook_share());
        storage.encode("enable_feedback", model.isEnable_feedback_bonus());
        storage.encode("enable_rewarded_video", model.isEnable_rewarded_video());
        // Stored inverted: enable_ad false is saved as disable_ad true.
        storage.encode("disable_ad", !model.isEnable_ad());
        storage.encode("expired_day", model.getS_expiry());

        // The SDK flag changes only while the subscription auto-renews; otherwise it keeps its
        // current value.
        if (PurchaseManager.getInstance().isAutoRenewing()) {
            SdkBootstrap.setDebugMode(!model.isEnable_ad());
        }

        // Observers receive only the premium flag, and only after all keys are written.
        ObserverRegistry.getInstance().notifyStateChanged(model.isEnable_premium());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 293: result of the retry prompt
        if (requestCode == 293 && resultCode == RESULT_OK) {
            // The result of the new verification comes back through verifyCallback, which is still
            // registered.
            PurchaseManager.getInstance().verifyPurchase();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still showing, so no dialog outlives the activity.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (verifyCallback != null) {
            // Unregisters the listener so PurchaseManager stops calling into this destroyed
            // activity.
            PurchaseManager.getInstance().removeListener(verifyCallback);
        }
    }
}
