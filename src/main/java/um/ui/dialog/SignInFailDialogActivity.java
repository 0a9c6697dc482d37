/*
 * Shows the sign-in failure layout with one OK button that closes the screen. onCreate must look
 * up the button before bindListeners, because bindListeners reads that field.
 */
package um.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import um.ui.base.BaseActivity;

public class SignInFailDialogActivity extends BaseActivity {
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_fail_dialog);

        initViews();
        initData();
        bindListeners();
    }

    private void onOkClicked(View v) {
        finish();
    }

    private void bindListeners() {
        okButton.setOnClickListener((x) -> onOkClicked(x));
    }

    private void initViews() {
        // findViewById returns null when the layout has no sign_in_ok view, and bindListeners
        // would then throw.
        okButton = findViewById(R.id.sign_in_ok);
    }

    private void initData() {

    }
}
