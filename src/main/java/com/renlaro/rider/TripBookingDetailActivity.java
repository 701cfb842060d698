/*
 * Shows a titled toolbar over its layout and wires BaseActivity's shared callbacks. It reads no
 * intent extras and sends no requests.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.view.View;

import com.feres.user.R;

/**
 * Details of a ride booking, opened by BaseActivity.openTripBookingDetail with no extras.
 */
public class TripBookingDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_booking_detail);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_booking_detail));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so admin and connectivity events reach this screen while it is
        // in front.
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
        // Applied after the back navigation so the screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        // Location off shows the map dialog; location on dismisses it.
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // No network shows the settings dialog until connectivity returns.
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Retry shows the admin alert again after a reset; cancel goes back to the drawer.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }
}
