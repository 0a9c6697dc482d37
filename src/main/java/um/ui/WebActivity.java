/*
 * Shows a web page in a WebView built in code, taking the address from the launching intent's
 * "url" extra. onCreate binds the layout views and adds the WebView to the container, reads the
 * extra, then configures settings and clients and loads the page. That order matters because
 * initWebView uses both the WebView and url. The page client shows the progress bar while a page
 * loads, and the chrome client feeds it the load percentage. Back presses step through the page
 * history before closing the screen, and onDestroy tears the WebView down.
 */
package um.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.free.unblock.unlimited.catchvpn.R;

import um.ui.base.BaseActivity;

public class WebActivity extends BaseActivity {

    private FrameLayout container;
    private ProgressBar progressBar;
    private ImageView backButton;
    private WebView webView;
    private WebSettings webSettings;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        bindViews();
        readUrlExtra();
        initWebView();
    }

    private void initWebView() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        // Remote debugging of web contents is switched on only when the app is built debuggable;
        // this static call exists from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // This first cache mode is replaced below once connectivity is known.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // With an active network the page follows normal HTTP caching; with none it prefers the
        // cache, so previously loaded pages can still show.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + "Catch VPN";
        webSettings.setAppCachePath(cacheDirPath);

        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        // With no url extra the WebView is set up but nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void readUrlExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    private void bindViews() {
        container = findViewById(R.id.container);
        backButton = findViewById(R.id.back);
        progressBar = findViewById(R.id.progress_bar);
        // The WebView is made from the application context and sized to fill the container, which
        // is the parent that onDestroy later detaches it from.
        webView = new WebView(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, params);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the activity closes only when there is nothing left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The current page is replaced with empty content and the history cleared, then the
            // WebView is removed from its container before destroy(). Nulling the field makes a
            // repeated call skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress arrives as a percentage from 0 to 100 and is mirrored on the bar, which
            // WebClient shows and hides.
            progressBar.setProgress(newProgress);
        }
    }

    class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar stays visible from the start of each page load until onPageFinished hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default result leaves link navigation inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
