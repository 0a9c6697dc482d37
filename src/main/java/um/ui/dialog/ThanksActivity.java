/*
 * Shows a thank-you layout that closes itself after a timed delay, with no buttons.
 */
package um.ui.dialog;

import android.os.Bundle;

import com.free.unblock.unlimited.catchvpn.R;

import um.thread.UiHandler;
import um.ui.base.BaseActivity;

public class ThanksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);

        // Close the screen automatically after two seconds
        UiHandler.postDelayed(() -> closeActivity(), 2000L);
    }

    /**
     * The delayed task calls this method, and its only step is finish.
     */
    private void closeActivity() {
        finish();
    }
}
