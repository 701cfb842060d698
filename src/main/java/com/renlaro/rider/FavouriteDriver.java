/*
 * Shows a scrollable list of favourite drivers in a RecyclerView under a titled toolbar. It also
 * wires up BaseActivity's shared callbacks: the location and connectivity dialogs, plus admin
 * retry and cancel.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;

import java.util.ArrayList;

import app.adapters2.FavouriteDriverAdapter;
import app.models.FavouriteDriver2;

/**
 * The rider's favourite drivers, one row each (FavouriteDriverAdapter: name, distance, rating,
 * photo).
 */
public class FavouriteDriver extends BaseActivity {

    /**
     * The adapter is handed this very list instance; the field is final, so the reference the
     * adapter holds never changes.
     */
    private final ArrayList<FavouriteDriver2> drivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_favourite_drivers));
        RecyclerView driverList = findViewById(R.id.rcvFavouriteDrivers);
        driverList.setLayoutManager(new LinearLayoutManager(this));
        driverList.setAdapter(new FavouriteDriverAdapter(this, drivers) {
            @Override
            public void onDriverClicked(int position) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume so admin-approval and connectivity events reach this
        // screen while it is visible.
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
        // Runs after the back navigation so the screen leaves with a slide to the right.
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
        // Losing the network shows the settings dialog, and reconnecting dismisses it.
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Retry from the admin alert shows that alert again after a reset; cancel returns to the
        // drawer.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }
}
