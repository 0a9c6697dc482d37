/*
 * Hosts a two-tab pager and keeps the shared configuration fresh. onCreate looks up the views
 * first, then reads the requested start page and refetches the configuration if the cached copy is
 * stale, and only then builds the tabs, so setupTabs sees both the views and selectedPage. A fetch
 * shows a blocking progress dialog and runs a ConfigTask. On success it clears the cached configs
 * and broadcasts an "update_data" intent; on error it closes the dialog. Billing starts in
 * onCreate and ends in onDestroy, which also cancels the pending task and dialog.
 */
package app.line;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;
import com.tencent.mmkv.MMKV;

import java.util.List;

import app.core.ConfigManager;
import app.core.KvStore;
import app.core.PurchaseManager;
import um.model.ConfigModel;
import um.task.ConfigTask;
import um.ui.base.BaseActivity;

public class LineActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private ImageView titleImage;
    private ImageView refreshButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private MMKV kv;
    private LinePagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private ConfigTask configTask;

    /**
     * Index of the tab opened first, set from the "page" extra; it must be 0 or 1, the two tabs
     * built in setupTabs.
     */
    private int selectedPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        // The launcher owns the billing connection that purchases from any screen go through.
        PurchaseManager.getInstance().startBilling(this);

        findViews();
        readIntent();
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupTabs() {
        setSupportActionBar(toolbar);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);

        titleImage.setImageResource(R.drawable.line_title);

        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this::onRefreshClicked);

        String[] titles = new String[] {
                getString(R.string.faster_line),
                getString(R.string.free_line)
        };
        pagerAdapter = new LinePagerAdapter(getSupportFragmentManager(), this, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's titles, so the custom tab views
        // can only be attached after it runs.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = pagerAdapter.createTabView(i);
                tab.setCustomView(tabView);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab name is reset to white first, and then the selected one is set to
                // purple_57, so only the current tab stays highlighted.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    ((TextView)tabLayout.getTabAt(i).getCustomView().findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.white));
                    if (i == position) {
                        ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.purple_57));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // When selectedPage is 0, that tab is already selected and no page change fires, so
        // onPageSelected never colours it; the next line sets the starting tab's colour by hand.
        tabLayout.getTabAt(selectedPage).select();
        ((TextView)tabLayout.getTabAt(selectedPage).getCustomView().findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.purple_57));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRefreshClicked(View view) {
        loadConfig();
    }

    private void readIntent() {
        kv = KvStore.getInstance().getStore();
        Intent data = getIntent();
        if (data != null) {
            selectedPage = data.getIntExtra("page", 0);
        }

        // refresh the cached configuration when it is older than three minutes
        if (System.currentTimeMillis() - ConfigManager.getInstance().getLastUpdateTime() > 3 * 60 * 1000) {
            // For example, with the last update 200000 ms ago the 180000 ms limit is passed, so
            // the cache is cleared and refetched, and loadConfig shows the loading dialog before
            // setupTabs runs.
            ConfigManager.getInstance().setConfigs(null);
            loadConfig();
        }
    }

    private void showLoadingDialog() {
        // Not cancelable, so the back key cannot close it; it stays until dismissLoadingDialog or
        // onDestroy closes it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_purchase_loading));
        progressDialog.setCancelable(false);
    }

    public void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void loadConfig() {
        fetchConfig();
    }

    private void fetchConfig() {
        showLoadingDialog();
        // Each call replaces configTask, so onDestroy and onConfigError act only on the most
        // recent fetch.
        configTask = new ConfigTask(new ConfigTask.Listener() {
            @Override
            public void onSuccess(List<ConfigModel> configModels) {
                // Clears the cache and announces the result with an "update_data" broadcast rather
                // than storing configModels here.
                ConfigManager.getInstance().setConfigs(null);
                sendBroadcast(new Intent("update_data"));
            }

            @Override
            public void onError(int code, String message) {
                dismissLoadingDialog();
                // Only code 0 leads to the error dialog; every other code just closes the loading
                // dialog.
                if (code == 0) {
                    onConfigError(message);
                }
            }
        });
        configTask.execute();
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        titleImage = findViewById(R.id.title);
        refreshButton = findViewById(R.id.refresh);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startBilling in onCreate.
        PurchaseManager.getInstance().endBilling();
        if (configTask != null) {
            configTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void onConfigError(String message) {
        // Skips the dialog when the activity is finishing, since a dialog window can no longer be
        // attached to it.
        if (this.isFinishing()) return;

        if (configTask != null) {
            configTask.showDialog(this, message);
        }
    }
}
