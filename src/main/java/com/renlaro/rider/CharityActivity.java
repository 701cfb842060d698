package com.renlaro.rider;

import android.os.Bundle;
import android.view.View;

import com.feres.user.R;

/**
 * Donating miles to charity, started from the miles screen with the extra "transferable_pints",
 * the miles the rider may give away.
 */
public class CharityActivity extends BaseActivity {
    private int transferablePoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charity);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_donate));
        transferablePoints = getIntent().getIntExtra("transferable_pints", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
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
}
