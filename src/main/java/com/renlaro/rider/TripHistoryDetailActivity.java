package com.renlaro.rider;

import android.os.Bundle;
import android.view.View;

import app.models.Trip;

import com.feres.user.R;

/**
 * One trip of the history, started from the history rows with the extras "trip_id", "unit" (the unit
 * type the row shows) and "currency" (the currency code, "$" when the trip has none). selectedTrip is
 * the trip shown here; InvoiceDetailDialog reads it when opened outside the drawer.
 */
public class TripHistoryDetailActivity extends BaseActivity {
    /** The trip this screen shows, read by InvoiceDetailDialog. */
    public static Trip selectedTrip;

    private String tripId;
    private int unit;
    private String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_detail));
        tripId = getIntent().getStringExtra("trip_id");
        unit = getIntent().getIntExtra("unit", 0);
        currency = getIntent().getStringExtra("currency");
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
