/*
 * Subscription status screen shown after the purchase flow: it displays the expiry date, plan name
 * and auto-renew state, read from the MMKV store and PurchaseManager. onCreate finds the views,
 * lets handleIntent open result dialogs on top according to the intent extras, and then fills in
 * the views in setupViews.
 */
package um.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;

import app.core.KvStore;
import app.core.PurchaseManager;
import um.ui.base.BaseActivity;
import um.ui.dialog.TestVipDialogActivity;
import um.ui.dialog.VipDialogActivity;

public class VipDetailActivity extends BaseActivity {

    private ImageView backButton;

    private TextView planText;
    private TextView dayText;

    private TextView autoRenewText;

    private ImageView faqButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail);

        initViews();
        handleIntent();


        setupViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);

        planText = findViewById(R.id.plan);
        dayText = findViewById(R.id.day);
        autoRenewText = findViewById(R.id.auto);

        faqButton = findViewById(R.id.vip_faq);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // VipActivity sets "success" after a status fetch or an error. The two flags are
            // checked independently, so if both are set, both dialogs start.
            if (intent.getBooleanExtra("success", false)) {
                startActivity(new Intent(this, VipDialogActivity.class));
            }
            if (intent.getBooleanExtra("test", false)) {
                startActivity(new Intent(this, TestVipDialogActivity.class));
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void setupViews() {
        backButton.setOnClickListener(this::onBackClick);

        MMKV storage = KvStore.getInstance().getStore();
        // Month names follow the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");

        // expired_day holds seconds and is scaled to milliseconds for the formatter; for example,
        // 86400 becomes 86400000.
        long expiredTimestamp = storage.decodeLong("expired_day");
        dayText.setText(format.format(expiredTimestamp * 1000L));

        // -1 is the fallback when no order_state was stored; it selects the free-trial label with
        // auto-renew shown as OFF.
        int state = KvStore.getInstance().getStore().decodeInt("order_state", -1);
        if (state == -1) {
            autoRenewText.setText("OFF");
            planText.setText(getString(R.string.free_trail));
        } else {
            planText.setText(PurchaseManager.getInstance().getPlanName());
            autoRenewText.setText(PurchaseManager.getInstance().isAutoRenewing() ? "ON" : "OFF");
        }


        faqButton.setOnClickListener(this::onFaqClick);
    }

    private void onFaqClick(View v) {
        startActivity(new Intent(this, VipFaqActivity.class));
    }
}
