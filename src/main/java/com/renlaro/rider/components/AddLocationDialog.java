/*
 * Saves a place in two steps. Tapping save runs searchAddress, which checks the text and sends a
 * geocoding GET. handleGeocode takes the first result and calls saveAddress, which POSTs the
 * place. handleSave then stores the place and calls onAddressSaved. Both replies arrive in
 * onResponse2 and are told apart by request code. The found address and coordinates sit in fields
 * between the steps, so saveAddress depends on handleGeocode having filled them. The dialog does
 * not close itself after a save; onAddressSaved is left to decide that.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import listener.ResponseListener;
import location.LocationStore;

/**
 * Saves the rider's home (isHome) or work place. The typed address is looked up with Google's
 * geocoding (its first result gives the full address and the coordinates), then sent to the
 * server with set_home_address (home_* or work_* fields). When the server accepts it, the place is
 * kept in the preferences and in the LocationStore, and onAddressSaved gets its short name (the
 * text before the first comma). Failures are shown in the dialog, which stays open.
 */
public abstract class AddLocationDialog extends Dialog implements View.OnClickListener, ResponseListener {

    /**
     * Request codes that onResponse2 uses to tell the geocode reply from the save reply.
     */
    static final int REQUEST_GEOCODE = 1;
    static final int REQUEST_SAVE = 59;
    /**
     * The encoded query and the API key from the preferences are appended to this base.
     */
    private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private static final String SAVE_URL = "https://api.app.example/set_home_address";

    private final Context context;
    private final boolean isHome;
    private final AppPreferences prefs;
    private MyFontEdittextView addressInput;
    private MyFontTextView errorText;
    private MyFontButton saveButton;
    private MyFontButton cancelButton;
    private CustomCircularProgressView progressView;

    /**
     * Written by handleGeocode and read by saveAddress and handleSave; they hold the most recent
     * geocode result.
     */
    private String foundAddress;
    private double foundLatitude;
    private double foundLongitude;

    /**
     * Builds the whole view at construction: the title is chosen by isHome, and the window is full
     * width on a transparent background.
     */
    public AddLocationDialog(Context context, boolean isHome) {
        super(context);
        this.context = context;
        this.isHome = isHome;
        this.prefs = AppPreferences.getInstance(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_location);
        MyAppTitleFontTextView titleText = findViewById(R.id.tvDialogLabel);
        titleText.setText(context.getString(isHome ? R.string.text_add_home : R.string.text_add_work));
        addressInput = findViewById(R.id.etAddress);
        errorText = findViewById(R.id.tvAddLocationError);
        saveButton = findViewById(R.id.btnYes);
        cancelButton = findViewById(R.id.btnNo);
        progressView = findViewById(R.id.cpvAddLocation);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Set after setContentView so the dialog fills the screen width instead of wrapping its
        // content.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        // Save starts the lookup; cancel closes the dialog without any request.
        switch (view.getId()) {
            case R.id.btnYes:
                searchAddress();
                break;
            case R.id.btnNo:
                dismiss();
                break;
        }
    }

    private void searchAddress() {
        // A null text counts as empty, and the text is trimmed first, so an entry of only spaces
        // is rejected.
        String query = addressInput.getText() == null ? "" : addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            showError(context.getString(R.string.msg_enter_address));
            addressInput.requestFocus();
            return;
        }
        // The form is disabled before the request so a second tap can't start another lookup while
        // one is pending.
        setBusy(true);
        // The query is URL-encoded so spaces and commas in the address survive in the query
        // string.
        String url = GEOCODE_URL + AppUtils.urlEncode(query) + "&key=" + prefs.getGoogleApiKey();
        new ApiRequest2(context, url, null, REQUEST_GEOCODE, this, "GET");
    }

    private void saveAddress() {
        JSONObject body = new JSONObject();
        // Example: with isHome true the body carries home_address, home_latitude and
        // home_longitude.
        String prefix = isHome ? "home_" : "work_";
        try {
            body.put("user_id", prefs.getUserId());
            body.put("token", prefs.getToken());
            body.put(prefix + "address", foundAddress);
            body.put(prefix + "latitude", foundLatitude);
            body.put(prefix + "longitude", foundLongitude);
        } catch (JSONException e) {
            // A JSON error is only logged; the request below is still sent.
            AppLogger.logException("AddLocationDialog", e);
        }
        // The form stays busy until handleSave runs on the reply.
        new ApiRequest2(context, SAVE_URL, body, REQUEST_SAVE, this, "POST");
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        if (requestCode == REQUEST_GEOCODE) {
            handleGeocode(response);
        } else if (requestCode == REQUEST_SAVE) {
            handleSave(response);
        }
    }

    private void handleGeocode(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray results = json.optJSONArray("results");
            // A status other than OK, or an empty or missing results array, counts as not found.
            if (!"OK".equals(json.optString("status")) || results == null || results.length() == 0) {
                setBusy(false);
                showError(context.getString(R.string.msg_address_not_found));
                return;
            }
            // Only the first result is used; any others are ignored.
            JSONObject first = results.getJSONObject(0);
            JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
            foundAddress = first.getString("formatted_address");
            foundLatitude = location.getDouble("lat");
            foundLongitude = location.getDouble("lng");
            // The save starts only after all three values are read, so a missing key stops the
            // flow before anything is sent.
            saveAddress();
        } catch (JSONException | RuntimeException e) {
            AppLogger.logException("AddLocationDialog", e);
            setBusy(false);
            showError(context.getString(R.string.msg_address_not_found));
        }
    }

    private void handleSave(String response) {
        // Cleared before parsing so the form is usable again whatever the reply holds.
        setBusy(false);
        try {
            JSONObject json = new JSONObject(response);
            // getBoolean throws if success is missing; that lands in the catch below and shows the
            // not-saved message.
            if (json.getBoolean("success")) {
                // Example: "12 Main St, Springfield" gives "12 Main St"; an address without a
                // comma is used whole.
                String shortName = foundAddress.contains(",") ? foundAddress.substring(0, foundAddress.indexOf(',')).trim() : foundAddress;
                LocationStore store = LocationStore.getInstance();
                // Both the preferences and the LocationStore are updated before the callback, in
                // home fields or in work fields.
                if (isHome) {
                    prefs.setHomeAddress(foundAddress);
                    store.setHomeAddress(foundAddress);
                    store.setHomeDisplayAddress(shortName);
                    store.setHomeLatitude(foundLatitude);
                    store.setHomeLongitude(foundLongitude);
                } else {
                    prefs.setWorkAddress(foundAddress);
                    store.setWorkAddress(foundAddress);
                    store.setWorkDisplayAddress(shortName);
                    store.setWorkLatitude(foundLatitude);
                    store.setWorkLongitude(foundLongitude);
                }
                onAddressSaved(shortName);
            } else {
                showError(context.getString(R.string.msg_address_not_saved));
            }
        } catch (JSONException | RuntimeException e) {
            AppLogger.logException("AddLocationDialog", e);
            showError(context.getString(R.string.msg_address_not_saved));
        }
    }

    /**
     * Toggles the form and the spinner together; going busy also hides any earlier error.
     */
    private void setBusy(boolean busy) {
        saveButton.setEnabled(!busy);
        addressInput.setEnabled(!busy);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            errorText.setVisibility(View.GONE);
            progressView.startAnimation();
        } else {
            progressView.stopAnimation();
        }
    }

    /**
     * The message stays visible until the next request sets the dialog busy again.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /** The place was saved; address is its short name for the label that shows it. */
    public abstract void onAddressSaved(String address);
}
