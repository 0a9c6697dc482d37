/*
 * Shows the About screen: a toolbar with a title and back button, the app's version name, and an
 * update row that opens the store page for this package. onCreate binds the views, runs initData,
 * then wires them up in setupViews. setupViews needs the bound views, so bindViews must run first.
 */
package um.ui.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import um.util.AppInfo;
import um.util.LinkHelper;
import um.ui.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView logoView;
    private TextView versionView;
    private TextView updateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        bindViews();
        initData();
        setupViews();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.toolbar_title);
        logoView = findViewById(R.id.title);
        versionView = findViewById(R.id.version_name);
        updateView = findViewById(R.id.about_update);
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        titleView.setText(getString(R.string.label_about_us));
        titleView.setVisibility(View.VISIBLE);
        // In this toolbar the logo image is hidden, and the text title and back button are made
        // visible instead.
        logoView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackClicked(v));
        // The version label reads "V " followed by the version name, for example "V 1.2" for
        // version name 1.2.
        versionView.setText("V " + AppInfo.getVersionName(this));
        updateView.setOnClickListener(v -> onUpdateClicked(v));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onUpdateClicked(View view) {
        LinkHelper.openStorePage(getPackageName());
    }

    private void initData() {
    }
}
