package um.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import um.ui.base.BaseActivity;

/**
 * Dialog-style screen asking whether to retry verifying a purchase. The retry button shows only
 * with the "retry" extra and answers RESULT_OK; cancel only closes it.
 */
public class RetryTipsActivity extends BaseActivity {
    private TextView retryButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry_tips);

        initViews();
        bindListeners();
    }

    private void initViews() {
        retryButton = findViewById(R.id.retry);
        cancelButton = findViewById(R.id.cancel);
        // Without the "retry" extra, cancel or back is the only way out.
        retryButton.setVisibility(getIntent().getBooleanExtra("retry", false) ? View.VISIBLE : View.GONE);
    }

    private void onRetryClicked(View v) {
        // Only this path answers RESULT_OK; cancel and back leave the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    private void closeDialog(View v) {
        finish();
    }

    private void bindListeners() {
        retryButton.setOnClickListener((x) -> onRetryClicked(x));
        cancelButton.setOnClickListener((x) -> closeDialog(x));
    }
}
