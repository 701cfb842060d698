package com.renlaro.rider;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;

import java.util.ArrayList;

import app.adapters2.BookingTripAdapter;
import app.models.Trip;

/**
 * The rider's booked (scheduled) trips, opened from the drawer with no extras: one row per trip
 * with its booking date, time and pickup address (BookingTripAdapter).
 */
public class BookingActivity extends BaseActivity {

    private final ArrayList<Trip> bookings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_bookings));
        RecyclerView bookingList = findViewById(R.id.rcvBookings);
        bookingList.setLayoutManager(new LinearLayoutManager(this));
        bookingList.setAdapter(new BookingTripAdapter(bookings));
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
