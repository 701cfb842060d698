/*
 * Shows the weekly goals terms page in a WebView under a toolbar, with a progress indicator while
 * the page loads. The other methods answer the base activity's location, connectivity and admin
 * callbacks with its dialogs.
 */
package com.renlaro.rider;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.feres.user.R;

import app.util.AppUtils;

public class GoalsTermsActivity extends BaseActivity {

    private WebView termsWebView;

    /**
     * Configures the WebView, then loads the URL. The client is set before loadUrl, so the first
     * page already shows and hides the progress indicator. JavaScript is on, and pinch zoom works
     * without on-screen zoom buttons.
     */
    private void loadTermsPage(String url) {
        termsWebView.getSettings().setLoadsImagesAutomatically(true);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setBuiltInZoomControls(true);
        termsWebView.getSettings().setDisplayZoomControls(false);
        termsWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppUtils.hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on each page start and cleared in onPageFinished.
                AppUtils.showProgress(GoalsTermsActivity.this, "", false, null);
            }
        });
        termsWebView.loadUrl(url);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goals_terms);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.title_terms_condition));
        // The view is looked up after setContentView and before loadTermsPage, which uses it
        // straight away.
        termsWebView=(WebView)findViewById(R.id.webViewTerms);
        loadTermsPage("https://tma.zanteo.example/terms/weekly_goals_terms");
    }
}
