/*
 * Binds the list to the bookings field once at creation, then requests the scheduled trips with
 * code 30. The reply is parsed into that same list in place, and the adapter is told to redraw.
 * Replies with other codes, and empty replies, go to the base activity's handling. Resume, back
 * and the dialog callbacks behave as on the other drawer screens.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.adapters2.BookingTripAdapter;
import app.models.Trip;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * The rider's booked (scheduled) trips, opened from the drawer with no extras: one row per trip
 * with its booking date, time and pickup address (BookingTripAdapter), loaded from getfuturetrip.
 */
public class BookingActivity extends BaseActivity {

    /**
     * Request code that tells this screen's trip reply apart from replies the base class handles.
     */
    static final int REQUEST_SCHEDULED_TRIPS = 30;

    /**
     * The adapter keeps this very list, so replies must refill it in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    private final ArrayList<Trip> bookings = new ArrayList<>();
    private RecyclerView bookingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_bookings));
        bookingList = findViewById(R.id.rcvBookings);
        bookingList.setLayoutManager(new LinearLayoutManager(this));
        bookingList.setAdapter(new BookingTripAdapter(bookings));
        requestBookings();
    }

    private void requestBookings() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", preferenceManager.getUserId());
            params.put("token", preferenceManager.getSessionToken());
            // Shown before the request goes out and dismissed when the trip reply arrives.
            AppUtils.showProgressDialog(this, false);
            new ApiRequest2(this, "https://tma.rides.example/getfuturetrip", params, REQUEST_SCHEDULED_TRIPS, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("BookingActivity", e);
        }
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // Any other request code, or an empty reply, is handed to the base class unchanged.
        if (requestCode != REQUEST_SCHEDULED_TRIPS || TextUtils.isEmpty(response)) {
            super.onResponse2(response, requestCode);
            return;
        }
        AppUtils.dismissProgressDialog();
        // Cleared first so a repeated reply replaces the rows instead of appending duplicates.
        bookings.clear();
        apiClient.parseScheduledTrips(response, bookings);
        bookingList.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on each resume because the admin-decision receiver holds just one listener.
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

    /**
     * The screen has no clickable views of its own.
     */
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
