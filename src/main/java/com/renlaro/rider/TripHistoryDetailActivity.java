/*
 * Loads one trip's invoice by its id and fills six text views from it: driver name, pickup,
 * destination, distance with a unit name, time in minutes, and total with a currency in front. The
 * parsed trip is stored in the static selectedTrip before the views are filled. The rude-driver
 * button gets its listener only after a successful reply, so onClick can read selectedTrip. A
 * reply without success true shows its error_code as a toast and fills nothing.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.network2.ApiRequest2;
import app.network2.ResponseParser;
import app.util.AppLogger;
import app.util.AppUtils;

import app.models.Trip;

import com.feres.user.R;

/**
 * One trip of the history, started from the history rows with the extras "trip_id", "unit" (the unit
 * type the row shows) and "currency" (the currency code, "$" when the trip has none). selectedTrip is
 * the trip shown here; InvoiceDetailDialog reads it when opened outside the drawer. The trip comes
 * from its invoice (getuserinvoice 28): driver, pickup, destination, distance, time and total.
 */
public class TripHistoryDetailActivity extends BaseActivity {
    /** The trip this screen shows, read by InvoiceDetailDialog. */
    public static Trip selectedTrip;

    /**
     * Sent in the invoice request and passed again when the rude-driver button opens the driver
     * screen.
     */
    private String tripId;
    /**
     * Unit type given to AppUtils.getUnitName for the distance label; it is 0 when the extra is
     * missing.
     */
    private int unit;
    /**
     * Fallback currency used only when the parsed trip has none; it is null when the extra is
     * absent.
     */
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
        loadTrip();
    }

    private void loadTrip() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", preferenceManager.getUserId());
            params.put("token", preferenceManager.getToken());
            params.put("trip_id", tripId);
        } catch (JSONException e) {
            AppLogger.logException("TripHistoryDetailActivity", e);
        }
        AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
        // Request code 28 is the only one onResponse2 acts on.
        new ApiRequest2(this, "https://api.ridehail.example/getuserinvoice", params, 28, this, "POST");
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // Replies to any other request are ignored, and the progress view is left as it is for
        // them.
        if (requestCode != 28) {
            return;
        }
        // Dismissed before the empty check so an empty reply does not leave the loading view on
        // screen.
        AppUtils.dismissProgressDialog();
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            // optBoolean gives false when success is missing, and that case is treated as a
            // failure.
            if (!reply.optBoolean("success")) {
                AppUtils.showErrorCodeStringToast(reply.optString("error_code"), this);
                return;
            }
        } catch (JSONException e) {
            AppLogger.logException("TripHistoryDetailActivity", e);
            return;
        }
        // Parsed again from the raw response string, separately from the success check above.
        selectedTrip = ResponseParser.getInstance().parseTripInvoice(response);
        show(R.id.tvTripDetailDriver, selectedTrip.getProviderFirstName() + " " + selectedTrip.getProviderLastName());
        show(R.id.tvTripDetailPickup, selectedTrip.getSourceAddress());
        show(R.id.tvTripDetailDestination, selectedTrip.getDestinationAddress());
        show(R.id.tvTripDetailDistance, selectedTrip.getTotalDistance() + " " + AppUtils.getUnitName(this, unit));
        show(R.id.tvTripDetailTime, selectedTrip.getTotalTime() + " min");
        // The trip's own currency comes first; the intent's currency is used only when the trip's
        // is null.
        show(R.id.tvTripDetailTotal, (selectedTrip.getCurrency() != null ? selectedTrip.getCurrency() : currency)
                + " " + AppUtils.formatOptionalTwoDecimals(selectedTrip.getTotal()));
        // The listener is attached only after selectedTrip is set, so a click can only come after
        // this screen has loaded a trip.
        findViewById(R.id.btnDriverRude).setOnClickListener(this);
    }

    /**
     * Each id passed must be a TextView in this layout; otherwise the cast fails.
     */
    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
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
        if (v.getId() == R.id.btnDriverRude) {
            // Passes "0" first, then the trip id and the driver's name, phone and picture from the
            // loaded trip.
            openDriverArrivedScreen("0", tripId, selectedTrip.getProviderFirstName() + " " + selectedTrip.getProviderLastName(),
                    selectedTrip.getProviderPhone(), selectedTrip.getProviderPicture());
        }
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
        // No network shows the settings dialog until the connection returns.
        if (connected) {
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
