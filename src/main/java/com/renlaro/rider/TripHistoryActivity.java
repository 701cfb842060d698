/*
 * Requests the trip history once on creation, then rebuilds one flat list in which a date entry
 * comes before each run of same-day trips. The adapter holds the same trips list and the same set
 * of date positions, so showTrips rebuilds both in place before notifying it. Replies with another
 * request code, or empty replies, are passed to BaseActivity. This class dismisses its progress
 * dialog only on a non-empty history reply.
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TreeSet;

import app.adapters2.TripHistoryAdapter2;
import app.models.Trip;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * The rider's trip history, started from the drawer with no extras: the past trips (userhistory,
 * newest first) under a date row for each day (TripHistoryAdapter2). Its rows open
 * TripHistoryDetailActivity.
 */
public class TripHistoryActivity extends BaseActivity {

    /**
     * Request code that onResponse2 uses to recognise the history reply.
     */
    static final int REQUEST_TRIP_HISTORY = 18;

    /** The trips with an entry for each day's date row, at the positions in datePositions. */
    private final ArrayList<Trip> trips = new ArrayList<>();
    /**
     * Sorted indexes into trips marking which entries are date rows rather than trips; showTrips
     * keeps it in step with trips.
     */
    private final TreeSet<Integer> datePositions = new TreeSet<>();
    private RecyclerView tripList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history));
        tripList = findViewById(R.id.rcvTripHistory);
        tripList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps references to both collections, so they are changed in place and never
        // replaced.
        tripList.setAdapter(new TripHistoryAdapter2(this, trips, datePositions));
        requestTripHistory();
    }

    private void requestTripHistory() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", preferenceManager.getUserId());
            params.put("token", preferenceManager.getSessionToken());
            params.put("start_date", "");
            params.put("end_date", "");
            // The dialog shown here is dismissed in onResponse2 once a non-empty history reply
            // arrives.
            AppUtils.showProgressDialog(this, false);
            new ApiRequest2(this, "https://api.ridehail.example/userhistory", params, REQUEST_TRIP_HISTORY, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("TripHistoryActivity", e);
        }
    }

    /** A day's date row is an entry holding only that day (the adapter's date format) before its first trip. */
    private void showTrips(ArrayList<Trip> history) {
        // Both collections are cleared first so a repeated reply replaces the list instead of
        // adding to it.
        trips.clear();
        datePositions.clear();
        String lastDay = null;
        for (Trip trip : history) {
            // If the date can't be parsed, this raw text is kept, and the trip is grouped by that
            // exact text.
            String day = trip.getDate();
            try {
                // Parsing and formatting with the same format yields the day text. If that format
                // holds only the day, two trips on the same day at different hours give equal
                // strings.
                day = apiClient.dateFormat.format(apiClient.dateFormat.parse(trip.getDate()));
            } catch (ParseException e) {
                AppLogger.logException("TripHistoryActivity", e);
            }
            // Each day is compared only with the previous trip's day, so grouping depends on the
            // reply's order. Example: trips A and B on day 1 and C on day 2 give [row1, A, B,
            // row2, C] with positions {0, 3}.
            if (!day.equals(lastDay)) {
                Trip dateRow = new Trip();
                dateRow.setCreatedDate(day);
                // The row's index is the list size taken just before the row is added.
                datePositions.add(trips.size());
                trips.add(dateRow);
                lastDay = day;
            }
            trips.add(trip);
        }
        tripList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // Other request codes and empty replies go to BaseActivity unchanged.
        if (requestCode != REQUEST_TRIP_HISTORY || TextUtils.isEmpty(response)) {
            super.onResponse2(response, requestCode);
            return;
        }
        AppUtils.dismissProgressDialog();
        ArrayList<Trip> history = new ArrayList<>();
        // parseTripHistory fills history; when it returns false, the list on screen is left as it
        // was.
        if (apiClient.parseTripHistory(response, history)) {
            showTrips(history);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAdminApprovedListener(this);
        // Re-registered each time the screen returns to the front.
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right after going back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        if (enabled) {
            // Location off shows the map dialog; location on dismisses it.
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            // No network shows the settings dialog until the connection returns.
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Retry shows the admin alert again after a reset; cancel returns to the drawer.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }
}
