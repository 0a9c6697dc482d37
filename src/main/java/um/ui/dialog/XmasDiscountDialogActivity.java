/*
 * Shows a discount offer. A close icon finishes the screen, and an action button starts a purchase
 * through the PurchaseManager singleton. onCreate looks up the views before bindListeners, which
 * also fills the content text.
 */
package um.ui.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import app.core.PurchaseManager;
import um.ui.base.BaseActivity;

public class XmasDiscountDialogActivity extends BaseActivity {
    private ImageView closeButton;
    private TextView contentText;
    private TextView actionButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmas_discount_dialog);

        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        contentText = findViewById(R.id.content);
        actionButton = findViewById(R.id.btn);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void bindListeners() {
        closeButton.setOnClickListener((x) -> onCloseClicked(x));

        // The string resource holds HTML markup, and Html.fromHtml turns it into styled text
        // before display.
        contentText.setText(Html.fromHtml(getString(R.string.xmas_discount_content)));
        actionButton.setOnClickListener((x) -> onActionClicked(x));
    }

    /**
     * Static, and it ignores the clicked view. It passes the 1month product key to the purchase
     * flow, and this screen stays open afterwards.
     */
    private static void onActionClicked(View v) {
        PurchaseManager.getInstance().launchPurchase("1month");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any progress dialog still held is cancelled and its reference dropped when the screen is
        // destroyed.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void initData() {

    }
}
