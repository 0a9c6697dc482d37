/*
 * Shows the time-out layout with an OK button that closes the screen. Views are looked up before
 * bindListeners, which reads the button field.
 */
package um.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import um.ui.base.BaseActivity;

public class TimeOutDialogActivity extends BaseActivity {
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_out_dialog);

        initViews();
        initData();
        bindListeners();
    }

    private void closeDialog(View v) {
        finish();
    }

    private void bindListeners() {
        okButton.setOnClickListener((x) -> closeDialog(x));
    }

    private void initViews() {
        // The lookup uses the sign_in_ok id, so activity_time_out_dialog must contain a view with
        // that id.
        okButton = findViewById(R.id.sign_in_ok);
    }

    private void initData() {

    }
}
