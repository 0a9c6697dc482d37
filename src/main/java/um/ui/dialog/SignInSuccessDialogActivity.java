/*
 * Shows a sign-in success message built from a remaining-days value in the launching intent, then
 * requests an ad. onCreate runs initViews, readIntent and setupContent in that order, because
 * setupContent writes into contentText and formats remainDays. The loader is kept in a field so
 * onStop can show it one more time and then drop it.
 */
package um.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;
import com.uniteman.ad.AdLoader;

import um.app.AppContext;
import um.ui.base.BaseActivity;

public class SignInSuccessDialogActivity extends BaseActivity {
    private TextView contentText;
    private TextView okButton;

    private String remainDays;
    private AdLoader adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_dialog);

        initViews();
        readIntent();
        setupContent();
    }

    private void setupContent() {
        // The string resource takes remainDays as its format argument; when the extra was missing,
        // Java formatting renders the null value as the text null.
        contentText.setText(getString(R.string.sign_in_content, remainDays));
        okButton.setOnClickListener((x) -> onOkClicked(x));

        loadAd();
    }

    private void onOkClicked(View v) {
        finish();
    }

    private void loadAd() {
        adController = new AdLoader();
        // Only a successful load does anything: the callback shows the ad right away. Failure,
        // close, click and impression events are ignored.
        adController.load(AppContext.getContext(), "", new AdLoader.Callback() {
            @Override
            public void onAdLoaded(AdLoader loader) {
                if (loader != null) {
                    loader.show();
                }
            }

            @Override
            public void onAdLoadFailed(AdLoader loader, String reason) {

            }

            @Override
            public void onAdClosed(AdLoader loader) {

            }

            @Override
            public void onAdClicked(AdLoader loader) {

            }

            @Override
            public void onAdImpression(AdLoader loader) {

            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        // remainDays stays null when there is no intent or no remain_days extra.
        if (intent != null) {
            remainDays = intent.getStringExtra("remain_days");
        }
    }

    private void initViews() {
        contentText = findViewById(R.id.sign_in_content);
        okButton = findViewById(R.id.sign_in_ok);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The field is cleared after show, so a later onStop skips this block; it runs at most
        // once for each loadAd.
        if (adController != null) {
            adController.show();
            adController = null;
        }
    }
}
