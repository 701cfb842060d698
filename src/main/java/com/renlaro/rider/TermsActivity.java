/*
 * Shows the user terms page or privacy page in a WebView. onCreate picks the page from the
 * launching intent's URI scheme, "terms" or "privacy", or, when there is no scheme, from the
 * boolean "terms" extra. It then sets the matching toolbar title and loads the page, with a
 * progress view tied to page start and finish.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AppUtils;

import com.feres.user.R;

public class TermsActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onClick(View v) {

    }
    /**
     * Needs webView to have been found first, which onCreate does before calling this.
     */
    private void loadWebPage(String url) {
        // JavaScript and pinch zoom are enabled, while the on-screen zoom buttons are hidden.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses the progress view that onPageStarted shows for each page load.
                AppUtils.dismissProgressDialog();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtils.showProgressView(TermsActivity.this, "", false, null);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean enable) {
        if (enable) {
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
        setContentView(R.layout.activity_terms);
        setupToolbar();
        webView = (WebView) findViewById(R.id.webViewTerms);
        Intent intent = getIntent();
        // A URI scheme takes priority over extras. A scheme other than the two handled here loads
        // nothing and leaves the title unset.
        if(intent.getScheme() != null) {
            if(intent.getScheme().equals("terms")) {
                setToolbarTitle(getResources().getString(R.string.title_terms_condition));
                loadWebPage("https://backend.example/terms/user");
            } else if(intent.getScheme().equals("privacy")) {
                setToolbarTitle(getResources().getString(R.string.title_privacy_policy));
                loadWebPage("https://backend.example/terms/user_privacy");
            }
        } else {
            // Without a scheme, a missing or false "terms" extra falls through to the privacy
            // page.
            if (intent.getBooleanExtra("terms", false)) {
                setToolbarTitle(getResources().getString(R.string.title_terms_condition));
                loadWebPage("https://backend.example/terms/user");
            } else {
                setToolbarTitle(getResources().getString(R.string.title_privacy_policy));
                loadWebPage("https://backend.example/terms/user_privacy");
            }
        }
    }

}
