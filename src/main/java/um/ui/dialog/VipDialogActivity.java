/*
 * Shows the VIP layout with an enjoy-now button whose only action is to close the screen. Lookup
 * comes before binding because bindListeners reads the button field.
 */
package um.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import um.ui.base.BaseActivity;

public class VipDialogActivity extends BaseActivity {
    private TextView enjoyNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_dialog);

        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        // A missing enjoy_now id leaves the field null, and bindListeners would then throw.
        enjoyNowButton = findViewById(R.id.enjoy_now);
    }

    private void closeDialog(View v) {
        finish();
    }

    private void bindListeners() {
        enjoyNowButton.setOnClickListener((x) -> closeDialog(x));
    }

    private void initData() {

    }
}
