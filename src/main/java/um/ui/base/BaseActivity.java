package um.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat activity, which sets its own toolbar as the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
