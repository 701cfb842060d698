/*
 * Lets the rider choose a pickup, a destination and up to two stops between them, and writes each
 * choice into localCache, which this screen also reads back when it starts. A place can be typed
 * into a place autocomplete field, tapped in the recent list, taken from the saved home or work
 * entry, or set by dragging the map under a fixed pin. A typed place gets its coordinates from the
 * suggestion when the autocomplete mode allows. Otherwise the platform Geocoder runs in an
 * AsyncTask, and if that fails the Geocoding web API is called, with its reply coming back through
 * onResponse2 by request id. Map drags only stage text in the temp* fields and coordinates in the
 * LatLng fields, and finishWithLocation commits them. Four focus flags choose which field the map
 * pin edits, and isFinishWithBooking decides whether finishWithResult closes the screen or keeps
 * it open for more places.
 */
package com.renlaro.rider;

import com.google.android.gms.maps.GoogleMap;
import app.network2.ResponseParser;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.AddLocationDialog;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyFontAutocompleteView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;

import com.google.android.gms.maps.CameraUpdateFactory;

import app.map.MapFragment;

import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import location.LocationStore;
import app.models.RecentLocation;

import app.network2.ApiRequest2;

import app.adapters2.PlacesAutocompleteAdapter;
import app.adapters2.RecentLocationsAdapter2;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.LocationDb;
import app.util.LocationHelper;

/**
 * Receives location helper callbacks and the map-ready callback. The map and the location client
 * both arrive asynchronously, and the first camera move waits until both are present.
 */
public class DestinationSelectionActivity extends BaseActivity implements LocationHelper.LocationUpdateListener, com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Static, so every instance of this activity shares it. A move on the drag frame sets it and a
     * lift clears it, and each camera-idle event clears it again. While it is true, onCameraIdle
     * skips the reverse-geocode lookup.
     */
    private static boolean dragInProgress;
    /**
     * The four *Focused flags name the field the map pin is editing. selectPickupField and
     * selectDestinationField set exactly one of them, and openAddresslayout(false) clears all
     * four. isNeedStops and isAddStopClicked come from the launching intent in
     * restoreSavedLocations.
     */
    private boolean pickupFocused, destinationFocused, stop1Focused, stop2Focused, isNeedStops, isAddStopClicked;
    /**
     * Comes from the stop_clicked extra. A value of 3 focuses the destination, 2 focuses the
     * second stop, any other non-zero value focuses the first stop, and 0 leaves the focus that
     * restoreSavedLocations already set.
     */
    private int clickedStopIndex = 0;
    /**
     * acDestLoc1 and acDestLoc2 are the inputs for stop 1 and stop 2. The tv* labels below show
     * the same places inside the map drag frame.
     */
    private MyFontAutocompleteView acPickupLoc, acDestinationLoc, acDestLoc1, acDestLoc2;
    private MyFontTextView tvPickupAddress, tvDestinationAddress, tvDestLoc1, tvDestLoc2;
    private ImageView ivClearPickUpTextMap, ivClearTextDestMap, ivDragPin, ivAddLocation, ivManageStop1, ivManageStop2, ivManageStop3, ivstop1, ivstop2, ivClearTextStop1, ivClearTextStop2;
    private ImageView ivSetLocation1, ivSetLocation2, ivSetLocation3, ivSetLocation4;
    private MyFontButton btnConfirmAddress, btnDestinationLater, btnDone;
    private LinearLayout llDest, llDestStop1, llDestStop2, llPickup, llDestination, llDestinationLater;
    private LinearLayout llHome, llWork, llSetLocation, llactions, llStop1, llStop2, llPickuplocation;
    private MyFontTextView tvHomeAddress, tvWorkAddress;
    private String countryName, cityName, districtName;
    private boolean isPickupFrameLocation;
    private ImageView ivCurrentLocation;
    private LinearLayout llMain;
    private Typeface tf;
    /**
     * Holds the last camera target that onCameraIdle took for each field. finishWithLocation
     * commits each one together with the matching temp* text.
     */
    private LatLng destinationLatLng, pickupLatLng, destinationLatLng1, destinationLatLng2;
    private CameraPosition cameraPos;
    private CustomEventMapView destinationMapView;
    private com.google.android.gms.maps.GoogleMap destinationMapController;
    private FrameLayout frameDragLocation;
    private PlacesAutocompleteAdapter placesAdapter;
    private LocationHelper mLocationClient;
    private Location mLastLocation;
    private AddLocationDialog addLocationDialog;
    private RecyclerView recentLocationsView;
    private ArrayList<RecentLocation> recentLocations;
    private RecentLocationsAdapter2 recentLocationsAdapter;
    /**
     * Created in onCreate before loadRecentLocations reads from it.
     */
    public LocationDb recentLocationsStore;
    /**
     * Decide where a web geocoding reply goes. With pickupSearchPending set, a request 54 reply
     * fills the pickup instead of the destination. With stop1SearchPending set, a request 104
     * reply fills stop 1 instead of stop 2.
     */
    private boolean pickupSearchPending = false, stop1SearchPending = false;
    /**
     * Read by finishWithResult. True closes the screen through onBackPressed; false keeps it open
     * so more places can be set.
     */
    private boolean isFinishWithBooking = false;
    /**
     * Filled by map drags and reverse geocoding; an empty string means nothing is staged.
     * finishWithLocation copies each non-empty value into localCache and then resets it to empty.
     */
    private String tempDestination = "";
    private String destinationFeatureName = "";
    private String tempPickup = "";
    private String tempStop1 = "";
    private String tempStop2 = "";

    /**
     * Sends a place to the backend as a JSON POST through ApiRequest2 with request id 213000.
     * onResponse2 has no branch for that id, so nothing acts on the reply here. The forward
     * geocode tasks call it on their background thread, and the result handlers call it on the
     * main thread.
     */
    private void saveLocation(String place_name, String vicinity, double lat, double lng,
                              String countryName, String cityName) {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", preferenceManager.getUserId());
            params.accumulate("token", preferenceManager.getSessionToken());
            params.accumulate("name", place_name);
            params.accumulate("vicinity", vicinity);
            JSONObject locJson = new JSONObject();
            locJson.accumulate("lat", lat);
            locJson.accumulate("lng", lng);
            JSONObject geoJson = new JSONObject();
            // The coordinates are nested as geometry.location, with lat and lng keys.
            geoJson.accumulate("location", locJson);
            params.accumulate("geometry", geoJson);
            // Name and vicinity are joined with a comma and a space. For example, name Main St and
            // vicinity 1 Main St, Springfield give Main St, 1 Main St, Springfield.
            params.accumulate("full_name", place_name + ", " + vicinity);
            // The country and city are trimmed, so the comma-split parts that the forward tasks
            // pass in lose their leading space here.
            params.accumulate("country_name", countryName.trim());
            params.accumulate("city_name", cityName.trim());
            params.accumulate("device_type", "android");
            params.accumulate("type", 1);
            params.accumulate("country_code", LocationStore.getInstance().getCountryCode());
            params.accumulate("key", getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));

            new ApiRequest2(this, "https://mp.rideservice.example/save_location", params, 213000, this, "POST");
        } catch (JSONException e) {
            AppLogger.logError("ChatsActivity", e);
        }

    }

    /**
     * The toolbar icon behaves like the back key, so an open map drag frame closes before the
     * activity does.
     */
    @Override
    public void onNavigationIconClicked() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isLoading) {
        if (isLoading) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isRunning) {
        if (isRunning) {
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

    // Maps the focused field to its slot among the visible rows and marks that slot.
    private void updateStopIcons(int focus) {
        // With both stop rows shown, the slots are 1 pickup, 2 stop 1, 3 stop 2 and 4 destination.
        // With fewer rows the focus number is squeezed down to the rows that exist, and the weight
        // sum is set to the count of visible rows: 4, 2 or 3. For example, with one stop row shown
        // and the destination focused, focus 4 becomes slot 3.
        if (llStop1.getVisibility() == View.VISIBLE && llStop2.getVisibility() == View.VISIBLE) {
            llSetLocation.setWeightSum(4);
        } else if (llStop1.getVisibility() != View.VISIBLE && llStop2.getVisibility() != View.VISIBLE) {
            // With no stop rows, any focus other than the pickup maps to slot 2, the destination.
            // For example, a request for stop 2 (focus 3) marks slot 2.
            if (focus != 1) {
                focus = 2;
            } else {
                focus = 1;
            }
            llSetLocation.setWeightSum(2);
        } else {
            llSetLocation.setWeightSum(3);
            // With exactly one stop row, either stop maps to slot 2 and the destination to slot 3.
            // The pickup stays at 1.
            if (focus == 2 || focus == 3) {
                focus = 2;
            } else if (focus == 4) {
                focus = 3;
            }
        }

        // Only the chosen slot gets the confirm icon, and resource 0 clears the icon on the other
        // three. By this point, with no stop rows, focus is always 1 or 2.
        if (focus >= 1 && focus <= 4) {
            ivSetLocation1.setImageResource(focus == 1 ? R.drawable.ic_confirm_map : 0);
            ivSetLocation2.setImageResource(focus == 2 ? R.drawable.ic_confirm_map : 0);
            ivSetLocation3.setImageResource(focus == 3 ? R.drawable.ic_confirm_map : 0);
            ivSetLocation4.setImageResource(focus == 4 ? R.drawable.ic_confirm_map : 0);
        }
    }

    /**
     * Sends each web API reply to its handler by the request id the caller gave ApiRequest2. Id 54
     * is a forward search for the pickup or destination and 104 a forward search for a stop. Ids
     * 91, 92, 102 and 103 are reverse lookups for the pickup, destination, stop 1 and stop 2. An
     * empty reply is dropped, and so is any other id, including saveLocation's 213000.
     */
    @Override
    public void onResponse2(String response, int requestId){
        if (TextUtils.isEmpty(response)) {
            return;
        }

        if (requestId == 54) {
            AppLogger.logDebug("GEOCODE_API_FOR_DESTINATION", response);
            handleDestinationResult(response);
        } else if (requestId == 91) {
            AppLogger.logDebug("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
            handlePickupGeocode(response);
        } else if (requestId == 92) {
            AppLogger.logDebug("GEOCODE_APT_FOR_DEST_ADDRESS", response);
            handleDestinationGeocode(response);
        } else if (requestId == 104) {
            AppLogger.logDebug("GEOCODE_API_FOR_STOPS", response);
            handleStopResult(response);
        } else if (requestId == 102) {
            AppLogger.logDebug("GEOCODE_APT_FOR_STOP1_ADDRESS", response);
            handleStop1Geocode(response);
        } else if (requestId == 103) {
            AppLogger.logDebug("GEOCODE_APT_FOR_STOP2_ADDRESS", response);
            handleStop2Geocode(response);
        }
    }

    /**
     * Reverse geocodes one LatLng on a background thread with the platform Geocoder, with results
     * in US English. On the main thread it then either fills the pickup field directly or stages
     * the address for the map drag frame.
     */
    private class ReverseGeocodePickupTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = params[0];
            List<Address> addresses = null;
            Address address = null;

            try {
                // Asks for at most one result. Any exception is logged and null is returned, and
                // onPostExecute then does nothing.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                AppLogger.logError("MapFragment", e);
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder strReturnedAddress = new StringBuilder();
            if (address != null) {
                AppLogger.logDebug("PickUp_ADDRESS_2", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0, len = address.getMaxAddressLineIndex(); i < len; i++) {
                        strReturnedAddress.append(address.getAddressLine(i)).append(",").append("\n");
                    }
                    strReturnedAddress.append(address.getCountryName());
                } else {
                    strReturnedAddress.append(address.getAddressLine(0));
                }

                String tempPickupAddr = strReturnedAddress.toString();
                // Removes the ,null and null text that missing lines or a missing country leave
                // behind, then removes the word Unnamed. The ,null pass runs first so no stray
                // comma is left.
                String pickupAddr = tempPickupAddr.replace(",null", "").replace("null", "").replace("Unnamed", "");

                if (!TextUtils.isEmpty(pickupAddr)) {
                    // Only restoreSavedLocations sets isPickupFrameLocation, and only when the
                    // pickup field starts empty. That first lookup writes the pickup into the
                    // field and into localCache at once, then clears the flag so later map drags
                    // only stage the address.
                    if (isPickupFrameLocation) {
                        acPickupLoc.setText(AppUtils.trimAddress(pickupAddr));
                        setPickupText(pickupAddr);

                        isPickupFrameLocation = false;
                    } else {
                        // A map drag only stages the pickup. The text shows in the drag frame
                        // label, applyAddressDetails fills the city, country and district, and
                        // finishWithLocation commits all of it on confirm.
                        tempPickup = pickupAddr;
                        tvPickupAddress.setText(tempPickup);
                        applyAddressDetails(address);
                    }
                }
                // The country code is stored even when the joined address text came out empty.
                LocationStore.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * The map callbacks are installed before clear() and before the first camera move.
     * moveToCurrentLocation needs both this map and mLastLocation from onConnected, so whichever
     * of the two callbacks runs second centres the camera.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.destinationMapController = googleMap;
        AppLogger.logDebug("MapFragment", "GoogleMapReady");
        setupMapCallbacks();
        this.destinationMapController.clear();
        moveToCurrentLocation();
    }

    /**
     * A move on the drag frame sets dragInProgress and a lift clears it. ACTION_DOWN and other
     * actions leave it unchanged. The listener returns true for every event it receives.
     */
    public void setupDragListener() {
        frameDragLocation.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        AppLogger.logDebug("DesonTouch", "up");
                        setDragInProgress(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        setDragInProgress(true);
                        AppLogger.logDebug("DesonTouch", "down and move");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Back first closes the map drag frame and shows the list again. Only when the frame is hidden
     * does the activity finish, with a fade transition. finishWithResult hides the frame before it
     * calls this method, so that call takes the finishing branch.
     */
    @Override
    public void onBackPressed() {
        if (frameDragLocation.getVisibility() == View.VISIBLE) {
            llMain.setVisibility(View.VISIBLE);
            frameDragLocation.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        }
    }

    /**
     * Handles every view that bindViews registers. The clear icons empty their field and recompute
     * the focus slot. The drag-frame labels switch which field the pin edits. The manage icons
     * remove a stop or the destination and move later places forward.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCurrentLocation:
                moveToCurrentLocation();
                break;
            case R.id.btnConfirmAddress:
                // Commits whatever the map drag staged, and can close the screen.
                finishWithLocation();
                break;
            case R.id.btnDestinationLater:
            case R.id.llDestinationLater:
                // The flag is set before the check so that finishWithResult closes the screen. The
                // toast appears only when both the pickup address and the pickup coordinate are
                // missing; either one alone is enough to continue.
                isFinishWithBooking = true;
                if (TextUtils.isEmpty(localCache.getPickupAddress()) && localCache.getPickupLatLng() == null) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), DestinationSelectionActivity.this);
                } else {
                    finishWithResult(1);
                }
                break;
            case R.id.ivClearPickUpTextMap:
                acPickupLoc.getText().clear();
                acPickupLoc.requestFocus();
                updateStopIcons(1);
                break;
            case R.id.ivClearTextDestMap:
                acDestinationLoc.getText().clear();
                acDestinationLoc.requestFocus();
                updateStopIcons(4);
                break;
            case R.id.tvPickupAddress:
                // false selects the pickup and true the destination. Calling it for the field that
                // is already selected closes the drag frame instead.
                selectPickupField(false);
                break;
            case R.id.tvDestinationAddress:
                selectPickupField(true);
                break;
            case R.id.tvStop1Address:
                // true selects stop 1 for the map pin and false selects stop 2.
                selectDestinationField(true);
                break;
            case R.id.tvStop2Address:
                selectDestinationField(false);
                break;
            case R.id.llSetLocation:
                // Opening the map frame clears isFinishWithBooking, so a later confirm keeps the
                // screen open unless finishWithLocation sets the flag again.
                isFinishWithBooking = false;
                openAddresslayout(true);
                break;
            case R.id.llHome:
                // If the label still shows the add-home text, no home is saved yet, so the dialog
                // collects one. Otherwise the saved home becomes the destination.
                if (tvHomeAddress.getText().toString().equals(getString(R.string.text_add_home))) {
                    showAddLocationDialog(true);
                } else {
                    addLocationFromSaved(true);
                }
                break;
            case R.id.llWork:
                if (tvWorkAddress.getText().toString().equals(getString(R.string.text_add_work))) {
                    showAddLocationDialog(false);
                } else {
                    addLocationFromSaved(false);
                }
                break;
            case R.id.ivAddLocation:
                AppLogger.logDebug("ttttttttttttttttt", "0");
                // Stop rows appear in a fixed order: stop 2 first, then stop 1, so there are never
                // more than two stops. The add icon hides once stop 1 is revealed. The weight sum
                // is 3 with one stop row and 4 with two.
                if (llStop2.getVisibility() == View.GONE) {
                    AppLogger.logDebug("ttttttttttttttttt", "2");
                    ivstop2.setVisibility(View.VISIBLE);
                    llStop2.setVisibility(View.VISIBLE);
                    llSetLocation.setWeightSum(3);
                    acDestLoc2.getText().clear();
                    acDestLoc2.requestFocus();
                    updateStopIcons(3);
                    acDestLoc2.setSelection(acDestLoc2.getText().length());
                } else if (llStop1.getVisibility() == View.GONE) {
                    AppLogger.logDebug("ttttttttttttttttt", "1");
                    ivstop1.setVisibility(View.VISIBLE);
                    llStop1.setVisibility(View.VISIBLE);
                    llSetLocation.setWeightSum(4);
                    acDestLoc1.getText().clear();
                    acDestLoc1.requestFocus();
                    updateStopIcons(2);
                    acDestLoc1.setSelection(acDestLoc1.getText().length());
                    ivAddLocation.setVisibility(View.GONE);
                }
                // Handles stop 1 already being shown before stop 2 is added. For example, with
                // stop 1 restored and visible, the first branch reveals stop 2 with a sum of 3,
                // and this check raises it to 4.
                if (ivstop1.getVisibility() == View.VISIBLE && ivstop2.getVisibility() == View.VISIBLE) {
                    llSetLocation.setWeightSum(4);
                }
                // Any added stop switches the screen to the multi-location title and confirm text,
                // and shows the Done button in place of destination-later.
                setToolbarTitle(getResources().getString(R.string.text_hint_location));
                btnConfirmAddress.setText(getResources().getString(R.string.text_confirm_location));
                btnDone.setVisibility(View.VISIBLE);
                btnDestinationLater.setVisibility(View.GONE);
                llDestinationLater.setVisibility(View.VISIBLE);
                break;
            case R.id.ivManageStop1:
                AppLogger.logDebug("ttttttttttttttttt", "3 stop1 " + localCache.getStop1Address() + " stop2 " + localCache.getStop2Address());
                // Removing stop 1 clears its cache entry and its text. Because ivstop1 was just
                // hidden, the check below effectively tests whether the stop 2 row is still shown.
                // If it is, the sum is 3; if not, the single-destination titles return and focus
                // goes to the destination.
                ivstop1.setVisibility(View.GONE);
                llStop1.setVisibility(View.GONE);
                localCache.clearStop1();
                acDestLoc1.getText().clear();
                if (ivstop1.getVisibility() == View.VISIBLE || ivstop2.getVisibility() == View.VISIBLE) {
                    llSetLocation.setWeightSum(3);
                } else {
                    llSetLocation.setWeightSum(2);
                    acDestinationLoc.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm));
                    acDestinationLoc.requestFocus();
                    updateStopIcons(4);
                    acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                }
                ivAddLocation.setVisibility(View.VISIBLE);
                // Sets the result. The screen closes only if isFinishWithBooking is already true.
                finishWithResult(1);
                break;
            case R.id.ivManageStop2:
                AppLogger.logDebug("ttttttttttttttttt", "6 stop1 " + localCache.getStop1Address() + " stop2 " + localCache.getStop2Address());
                // With both stops filled, stop 1 moves into the stop 2 slot and the stop 1 row
                // hides, so the remaining stop keeps the slot next to the destination. Otherwise
                // stop 2 itself is removed and its row hidden.
                if (!TextUtils.isEmpty(localCache.getStop2Address()) && !TextUtils.isEmpty(localCache.getStop1Address())) {
                    AppLogger.logDebug("ttttttttttttttttt", "7 " + tempStop1 + " ltn " + destinationLatLng1);
                    localCache.clearStop2();
                    localCache.setStop2Address(localCache.getStop1Address());
                    localCache.setStop2LatLng(localCache.getStop1LatLng());
                    localCache.setStop2DisplayAddress(localCache.getStop1DisplayAddress());
                    localCache.clearStop1();
                    acDestLoc1.getText().clear();
                    tvDestLoc2.setText(localCache.getStop2DisplayAddress());
                    acDestLoc2.getText().clear();
                    acDestLoc2.setText(localCache.getStop2DisplayAddress());
                    acDestLoc2.requestFocus();
                    updateStopIcons(3);
                    acDestLoc2.setSelection(acDestLoc2.getText().length());
                    ivstop1.setVisibility(View.GONE);
                    llStop1.setVisibility(View.GONE);
                } else {
                    AppLogger.logDebug("ttttttttttttttttt", "8");
                    ivstop2.setVisibility(View.GONE);
                    llStop2.setVisibility(View.GONE);
                    localCache.clearStop2();
                    acDestLoc2.getText().clear();
                }
                // The sum stays at 3 while a stop row remains. Otherwise the destination-only
                // hint, title and button text return and the sum drops to 2.
                if (ivstop1.getVisibility() == View.VISIBLE || ivstop2.getVisibility() == View.VISIBLE) {
                    llSetLocation.setWeightSum(3);
                    AppLogger.logDebug("ttttttttttttttttt", "888");
                } else {
                    AppLogger.logDebug("ttttttttttttttttt", "999");
                    acDestinationLoc.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm));
                    llSetLocation.setWeightSum(2);
                }
                ivAddLocation.setVisibility(View.VISIBLE);
                finishWithResult(1);
                acDestLoc2.requestFocus();
                updateStopIcons(3);
                acDestLoc2.setSelection(acDestLoc2.getText().length());
                break;
            case R.id.ivManageStop3:
                AppLogger.logDebug("ttttttttttttttttt", "9");
                // Removing the destination promotes the next place: stop 2 if it has an address,
                // otherwise stop 1. That stop's address, coordinate and display text move into the
                // destination slot, its own slot is cleared, and the destination field shows the
                // promoted text.
                if (!TextUtils.isEmpty(localCache.getStop2Address())) {
                    AppLogger.logDebug("ttttttttttttttttt", "10");
                    localCache.clearDestination();
                    localCache.setDestinationAddress(localCache.getStop2Address());
                    localCache.setDestinationLatLng(localCache.getStop2LatLng());
                    localCache.setDestinationDisplayAddress(localCache.getStop2DisplayAddress());
                    localCache.clearStop2();
                    acDestLoc2.getText().clear();
                    tvDestinationAddress.setText(localCache.getDestinationDisplayAddress());
                    acDestinationLoc.getText().clear();
                    acDestinationLoc.setText(localCache.getDestinationDisplayAddress());
                    acDestinationLoc.requestFocus();
                    updateStopIcons(3);
                    acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                    ivstop2.setVisibility(View.GONE);
                    llStop2.setVisibility(View.GONE);
                    llSetLocation.setWeightSum(3);
                } else if (!TextUtils.isEmpty(localCache.getStop1Address())) {
                    AppLogger.logDebug("ttttttttttttttttt", "11");
                    localCache.clearDestination();
                    localCache.setDestinationAddress(localCache.getStop1Address());
                    localCache.setDestinationLatLng(localCache.getStop1LatLng());
                    localCache.setDestinationDisplayAddress(localCache.getStop1DisplayAddress());
                    localCache.clearStop1();
                    acDestLoc1.getText().clear();
                    tvDestinationAddress.setText(localCache.getDestinationDisplayAddress());
                    acDestinationLoc.getText().clear();
                    acDestinationLoc.setText(localCache.getDestinationDisplayAddress());
                    acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                    acDestinationLoc.requestFocus();
                    updateStopIcons(2);
                    ivstop1.setVisibility(View.GONE);
                    llStop1.setVisibility(View.GONE);
                    llSetLocation.setWeightSum(2);
                    acDestinationLoc.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm));
                }
                // Runs after the promotion and hides a stop row that is still shown. For example,
                // with stop 1 filled and an empty stop 2 row shown, the branch above promotes stop
                // 1 and hides its row. The else-if here then hides the stop 2 row too, leaving
                // only the pickup and destination.
                if (llStop2.getVisibility() == View.VISIBLE && llStop1.getVisibility() == View.VISIBLE) {
                    AppLogger.logDebug("ttttttttttttttttt", "12");
                    acDestinationLoc.requestFocus();
                    updateStopIcons(3);
                    acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                    ivstop1.setVisibility(View.GONE);
                    llStop1.setVisibility(View.GONE);
                    llSetLocation.setWeightSum(3);
                } else if (llStop2.getVisibility() == View.VISIBLE && llStop1.getVisibility() == View.GONE) {
                    AppLogger.logDebug("ttttttttttttttttt", "13");
                    acDestinationLoc.requestFocus();
                    updateStopIcons(2);
                    acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                    ivstop2.setVisibility(View.GONE);
                    llStop2.setVisibility(View.GONE);
                    llSetLocation.setWeightSum(2);
                    acDestinationLoc.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm));
                }
                ivAddLocation.setVisibility(View.VISIBLE);
                finishWithResult(1);
                break;
            case R.id.ivClearTextStop1:
                acDestLoc1.getText().clear();
                acDestLoc1.requestFocus();
                updateStopIcons(2);
                break;
            case R.id.ivClearTextStop2:
                acDestLoc2.getText().clear();
                acDestLoc2.requestFocus();
                updateStopIcons(3);
                break;
            case R.id.btnDone:
                // finishWithLocation can set the flag back to false, for example when it commits a
                // staged stop 1.
                isFinishWithBooking = true;
                finishWithLocation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // placesAdapter is created here, so the input setup and setAutocompleteBounds must follow it.
        // Until onConnected runs, the fields have no adapter.
        mLocationClient.connect();
        // Read once here for the camera move below. setAutocompleteBounds reads the last location
        // again itself. A null location leaves the camera where it is.
        mLastLocation = mLocationClient.getLastLocation();
        placesAdapter = new PlacesAutocompleteAdapter(this);
        setupPickupInput();
        setupDestinationInput();
        setupStop1Input();
        setupStop2Input();
        setAutocompleteBounds(LocationStore.getInstance().getSearchCountry());

        moveToCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * The order of steps matters. The typeface loads before bindViews applies it, and the views
     * are bound before the map and restoreSavedLocations use them. The focus listeners are
     * attached only after restoreSavedLocations, so the focus requests made there do not trigger
     * them, and restoreSavedLocations sets titles and backgrounds itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_selection);
        // Autocomplete type 1 turns on AppUtils.isProcessing and type 2 turns on
        // AppUtils.defaultFlag. These static flags choose where a tapped suggestion gets its
        // coordinates: type 1 asks placesAdapter.getLatLng, type 2 reads the tvPlaceLatLng text in
        // the suggestion row, and otherwise the Geocoder tasks run.
        if (preferenceManager.getAutocompleteType() == 1) {
            AppUtils.isProcessing = true;
        } else if (preferenceManager.getAutocompleteType() == 2) {
            AppUtils.defaultFlag = true;
        }
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_hint_destination));

        mLocationClient = new LocationHelper(this);
        mLocationClient.setLocationUpdateListener(this);

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf");

        bindViews();
        // MapView needs its host's lifecycle calls forwarded. This call pairs with the onResume,
        // onPause, onSaveInstanceState and onDestroy forwarding below.
        destinationMapView.onCreate(savedInstanceState);
        destinationMapView.getMapAsync(this);

        // A setting of 0 hides the destination-later row.
        if (preferenceManager.getDestinationLaterSetting() == 0) {
            llDestinationLater.setVisibility(View.GONE);
        }
        setupDragListener();

        restoreSavedLocations();

        recentLocationsStore = new LocationDb(this);

        recentLocations = new ArrayList<>();
        loadRecentLocations();


        // Focusing the pickup marks slot 1 and switches the confirm button to the book-ride text.
        // Losing focus only hides the clear icon and restores the plain background.
        acPickupLoc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ivClearPickUpTextMap.setVisibility(View.VISIBLE);
                    updateStopIcons(1);
                    llPickuplocation.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    setToolbarTitle(getResources().getString(R.string.text_pick_up_location));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_book_ride));
                } else {
                    ivClearPickUpTextMap.setVisibility(View.GONE);
                    llPickuplocation.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

        // The destination's title and button text depend on whether any stop row is shown:
        // multi-location wording with stops, single-destination wording without.
        acDestinationLoc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    updateStopIcons(4);
                    llDestination.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    if (llStop1.getVisibility() == View.VISIBLE || llStop2.getVisibility() == View.VISIBLE) {
                        btnConfirmAddress.setText(getResources().getString(R.string.text_confirm_location));
                        setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    } else {
                        btnConfirmAddress.setText(getResources().getString(R.string.text_confirm));
                        setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    }
                } else {
                    llDestination.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });
        // Both stop fields use the multi-location title and confirm text. Stop 1 marks slot 2 and
        // stop 2 marks slot 3.
        acDestLoc1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    updateStopIcons(2);
                    llStop1.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm_location));
                } else {
                    llStop1.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });
        acDestLoc2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    updateStopIcons(3);
                    llStop2.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm_location));
                } else {
                    llStop2.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });


// Move cursor Pickup and Destination

        acPickupLoc.setSelection(acPickupLoc.getText().length());

        acDestinationLoc.setSelection(acDestinationLoc.getText().length());

        acDestLoc1.setSelection(acDestLoc1.getText().length());

        acDestLoc2.setSelection(acDestLoc2.getText().length());

        // For the Delivery service type, destination-later and the add-stop icon are hidden, so
        // stops cannot be added through that icon.
        if (preferenceManager.getServiceType().equals("Delivery")) {
            btnDestinationLater.setVisibility(View.GONE);
            ivAddLocation.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        destinationMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        destinationMapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Slides llMain up from 1000 pixels below its place over 600 ms each time the screen
        // resumes. setFillAfter(false) leaves no offset once the animation ends.
        Animation animationSlideInRight = new TranslateAnimation(0, 0, 1000, 0);
        animationSlideInRight.setDuration(600);
        animationSlideInRight.setFillAfter(false);
        llMain.setAnimation(animationSlideInRight);
        destinationMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        destinationMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location client connects while the screen is started and disconnects in onStop.
        // onConnected calls connect again before reading the last location.
        mLocationClient.connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationClient.disconnect();
    }

    /**
     * Static because the field it sets is static.
     */
    private static void setDragInProgress(boolean value) {
        dragInProgress = value;
    }

    /**
     * Commits each place the map drag staged into localCache: the text through the set*Text
     * helpers, the coordinate from the matching LatLng field, and, for the pickup, the names from
     * the last lookup. Each temp value is emptied after its commit so a second confirm does not
     * apply it again. The method then sets the result if both pickup and destination are complete,
     * and returns to the list view in every case.
     */
    private void finishWithLocation() {

        if (!TextUtils.isEmpty(tempPickup)) {
            setPickupText(tempPickup);
            localCache.setPickupLatLng(pickupLatLng);
            // The arguments go in the order city, country, district, which is the order in which
            // storeCountryAndCity stores them.
            storeCountryAndCity(cityName, countryName, districtName);

            tempPickup = "";
        }
        if (!TextUtils.isEmpty(tempDestination)) {
            setDestinationText(tempDestination, destinationFeatureName);
            localCache.setDestinationLatLng(destinationLatLng);

            tempDestination = "";
            destinationFeatureName = "";
            // Committing a destination closes the screen when at least one stop field is empty.
            // With both stop fields filled, the screen stays open.
            if (TextUtils.isEmpty(acDestLoc1.getText().toString()) || TextUtils.isEmpty(acDestLoc2.getText().toString())) {
                isFinishWithBooking = true;
            } else {
                isFinishWithBooking = false;
            }
        }

        if (!TextUtils.isEmpty(tempStop1)) {
            setStop1Text(tempStop1, destinationFeatureName);

            localCache.setStop1LatLng(destinationLatLng1);

            tempStop1 = "";
            // A committed stop keeps the screen open. The exception is a stop 2 commit when the
            // screen was opened through add-stop.
            isFinishWithBooking = false;
        }

        if (!TextUtils.isEmpty(tempStop2)) {
            setStop2Text(tempStop2, destinationFeatureName);

            localCache.setStop2LatLng(destinationLatLng2);

            tempStop2 = "";
            isFinishWithBooking = false;
            if (isAddStopClicked) {
                isFinishWithBooking = true;
            }
        }
        // Finishing needs both addresses and both coordinates in localCache. For example, with a
        // pickup address but a null pickup coordinate and a complete destination, neither branch
        // runs, so there is no result and no toast.
        if (!TextUtils.isEmpty(localCache.getPickupAddress()) && !TextUtils.isEmpty(localCache.getDestinationAddress())
                && localCache.getPickupLatLng() != null && localCache.getDestinationLatLng() != null) {
            finishWithResult(1);
        } else if (TextUtils.isEmpty(localCache.getPickupAddress()) && localCache.getPickupLatLng() == null) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), DestinationSelectionActivity.this);
        }
        // Runs even after finishWithResult. It restores focus to the field that was being edited
        // and clears the focus flags.
        openAddresslayout(false);

    }

    /**
     * With true, opens the map drag frame for whichever input has focus, showing only that field's
     * label row and aiming the pin at it. With false, returns to the list. If no input has focus,
     * the frame still opens but no row changes and no field is selected.
     */
    private void openAddresslayout(final boolean isSetOnLocation) {
        if (isSetOnLocation) {
            hideKeyboard();
            if (acPickupLoc.hasFocus()) {
                llPickup.setVisibility(View.VISIBLE);
                llDest.setVisibility(View.GONE);
                llDestStop1.setVisibility(View.GONE);
                llDestStop2.setVisibility(View.GONE);
                selectPickupField(false);
            } else if (acDestinationLoc.hasFocus()) {
                llPickup.setVisibility(View.GONE);
                llDestStop1.setVisibility(View.GONE);
                llDestStop2.setVisibility(View.GONE);
                llDest.setVisibility(View.VISIBLE);

                selectPickupField(true);
            } else if (acDestLoc1.hasFocus()) {
                llPickup.setVisibility(View.GONE);
                llDestStop1.setVisibility(View.VISIBLE);
                llDestStop2.setVisibility(View.GONE);
                llDest.setVisibility(View.GONE);
                selectDestinationField(true);
            } else if (acDestLoc2.hasFocus()) {
                llPickup.setVisibility(View.GONE);
                llDestStop1.setVisibility(View.GONE);
                llDestStop2.setVisibility(View.VISIBLE);
                llDest.setVisibility(View.GONE);
                selectDestinationField(false);
            }
            llMain.setVisibility(View.GONE);
            frameDragLocation.setVisibility(View.VISIBLE);
        } else {
            llMain.setVisibility(View.VISIBLE);
            frameDragLocation.setVisibility(View.GONE);
            // Focus goes back to the field that was being edited. Then all four flags are cleared,
            // so the next select* call selects the field afresh instead of closing the frame.
            if (pickupFocused) {
                acPickupLoc.requestFocus();
                updateStopIcons(1);
            } else if (destinationFocused) {
                acDestinationLoc.requestFocus();
                updateStopIcons(4);
            } else if (stop1Focused) {
                acDestLoc1.requestFocus();
                updateStopIcons(2);
            } else if (stop2Focused) {
                acDestLoc2.requestFocus();
                updateStopIcons(3);
            }
            pickupFocused = false;
            destinationFocused = false;
            stop1Focused = false;
            stop2Focused = false;
        }
    }

    /**
     * Uses the destination field's window token to hide the keyboard for the whole screen.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(acDestinationLoc.getWindowToken(), 0);
    }

    /**
     * Connects the pickup field to the shared places adapter. Picking a suggestion stores its text
     * at once, moves focus to the destination, and then finds coordinates in one of three ways.
     * The screen closes only once the destination field already has text.
     */
    private void setupPickupInput() {

        acPickupLoc.setAdapter(placesAdapter);
        acPickupLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is stored before the coordinates are known, so a later geocoding
                // failure leaves the text in place.
                setPickupText(acPickupLoc.getText().toString());
                acPickupLoc.setSelection(acPickupLoc.getText().length());
                acDestinationLoc.requestFocus();
                updateStopIcons(4);
                // Makes a fallback reply for request 54 fill the pickup instead of the
                // destination.
                pickupSearchPending = true;
                AppUtils.showProgressView(DestinationSelectionActivity.this, "", false, null);
                if (AppUtils.isProcessing && preferenceManager.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLng(acPickupLoc.getText().toString()))) {
                        // The adapter returns coordinates as lat,lng text. For example, 9.03,38.74
                        // splits into latitude 9.03 and longitude 38.74.
                        String[] latLngString = placesAdapter.getLatLng(acPickupLoc.getText().toString()).split(",");
                        double lat = Double.parseDouble(latLngString[0]);
                        double lng = Double.parseDouble(latLngString[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        AppLogger.logDebug("MapFragment", "dest=" + latLng.latitude + "," + latLng.longitude);
                        localCache.setPickupLatLng(latLng);
                        AppUtils.removeProgressView();
                        if (!TextUtils.isEmpty(acDestinationLoc.getText().toString().trim())) {
                            hideKeyboard();
                            // A hidden Done button means no stops are being edited, so the screen
                            // closes. With Done shown, it stays open.
                            if (btnDone.getVisibility() == View.GONE) {
                                isFinishWithBooking = true;
                            } else {
                                isFinishWithBooking = false;
                            }
                            finishWithResult(1);
                        }
                        if (!TextUtils.isEmpty(placesAdapter.getCountryInfo(acPickupLoc.getText().toString()))) {
                            // Country info is country,city,code in parts 0, 1 and 2. The city part
                            // fills both the city and the district, and part 2 becomes the country
                            // code.
                            String[] cc = placesAdapter.getCountryInfo(acPickupLoc.getText().toString()).split(",");
                            districtName = cc[1];
                            countryName = cc[0];
                            cityName = cc[1];
                            storeCountryAndCity(cityName, countryName, districtName);
                            LocationStore.getInstance().setCountryCode(cc[2]);
                        }
                    } else {
                        new ForwardGeocodePickupTask().execute(acPickupLoc.getText().toString());
                    }
                } else if (AppUtils.defaultFlag && preferenceManager.getAutocompleteType() == 2) {
                    // Type 2 carries coordinates as lat,lng text in the suggestion row's
                    // tvPlaceLatLng view. If that view is empty, the Geocoder task runs instead.
                    MyFontTextView tvPlaceLatLng = view.findViewById(R.id.tvPlaceLatLng);
                    if (!TextUtils.isEmpty(tvPlaceLatLng.getText().toString())) {
                        String[] latLngString = tvPlaceLatLng.getText().toString().split(",");
                        double lat = Double.parseDouble(latLngString[0]);
                        double lng = Double.parseDouble(latLngString[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        AppLogger.logDebug("MapFragment", "dest=" + latLng.latitude + "," + latLng.longitude);
                        localCache.setPickupLatLng(latLng);
                        AppUtils.removeProgressView();
                        if (!TextUtils.isEmpty(acDestinationLoc.getText().toString().trim())) {
                            hideKeyboard();
                            if (btnDone.getVisibility() == View.GONE) {
                                isFinishWithBooking = true;
                            } else {
                                isFinishWithBooking = false;
                            }
                            finishWithResult(1);
                        }
                        districtName = "countrycity[1]";
                        // For type 2, the country and city come from LocationStore, not from the
                        // chosen suggestion.
                        countryName = LocationStore.getInstance().getCountryName();
                        cityName = LocationStore.getInstance().getCityName();
                        storeCountryAndCity(cityName, countryName, districtName);
                        LocationStore.getInstance().setCountryCode(LocationStore.getInstance().getCountryCode());
                    } else {
                        new ForwardGeocodePickupTask().execute(acPickupLoc.getText().toString());
                    }
                } else {
                    // With neither autocomplete flag on, the pickup text is forward geocoded.
                    new ForwardGeocodePickupTask().execute(acPickupLoc.getText().toString());
                }
            }
        });

        acPickupLoc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A deletion, where fewer characters replace more, resets the static autocomplete
                // flags for the current type. The next pick then uses that type's coordinate
                // source again. All four inputs do the same, and the flags are shared by all of
                // them.
                if (after < count) {
                    if (preferenceManager.getAutocompleteType() == 1) {
                        AppUtils.isProcessing = true;
                        AppUtils.defaultFlag = false;
                    } else if (preferenceManager.getAutocompleteType() == 2) {
                        AppUtils.isProcessing = false;
                        AppUtils.defaultFlag = true;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // A non-empty field shows the clear icon. An empty one hides it, and drops the
                // highlight only if the field does not have focus.
                if (s.length() != 0) {
                    llPickuplocation.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    ivClearPickUpTextMap.setVisibility(View.VISIBLE);
                } else {
                    ivClearPickUpTextMap.setVisibility(View.GONE);
                    if (!acPickupLoc.hasFocus())
                        llPickuplocation.setBackgroundResource(R.drawable.bg_edittext_icon);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    llPickuplocation.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else if (!acPickupLoc.hasFocus()) {
                    llPickuplocation.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });
    }

    /**
     * Uses the same three coordinate sources as the pickup, but for the destination. The screen
     * closes only once the pickup field has text.
     */
    private void setupDestinationInput() {
        acDestinationLoc.setAdapter(placesAdapter);

        acDestinationLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                AppUtils.showProgressView(DestinationSelectionActivity.this, "", false, null);
                // If the stop 2 row is shown with a label but has no cached stop, the current
                // destination is kept as stop 2 before it is replaced. restoreSavedLocations
                // creates that state when it moves the destination label into the stop 2 row.
                if (llStop2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(localCache.getStop2DisplayAddress()) &&
                        !TextUtils.isEmpty(tvDestLoc2.getText().toString())) {
                    localCache.setStop2LatLng(localCache.getDestinationLatLng());
                    localCache.setStop2Address(localCache.getDestinationAddress());
                    localCache.setStop2DisplayAddress(localCache.getDestinationDisplayAddress());
                }

                setDestinationText(acDestinationLoc.getText().toString(), "");
                acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                if (AppUtils.isProcessing && preferenceManager.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLng(acDestinationLoc.getText().toString()))) {
                        String[] latLngString = placesAdapter.getLatLng(acDestinationLoc.getText().toString()).split(",");
                        double lat = Double.parseDouble(latLngString[0]);
                        double lng = Double.parseDouble(latLngString[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        AppLogger.logDebug("MapFragment", "dest=" + latLng.latitude + "," + latLng.longitude);
                        localCache.setDestinationLatLng(latLng);
                        AppUtils.removeProgressView();
                        if (!TextUtils.isEmpty(acPickupLoc.getText().toString().trim())) {
                            if (btnDone.getVisibility() == View.GONE) {
                                isFinishWithBooking = true;
                            } else {
                                isFinishWithBooking = false;
                            }
                            finishWithResult(1);
                        }
                    } else {
                        new ForwardGeocodeDestinationTask().execute(acDestinationLoc.getText().toString());
                    }
                } else if (AppUtils.defaultFlag && preferenceManager.getAutocompleteType() == 2
                        && !TextUtils.isEmpty(((MyFontTextView) view.findViewById(R.id.tvPlaceLatLng)).getText().toString())) {
                    MyFontTextView tvPlaceLatLng = view.findViewById(R.id.tvPlaceLatLng);
                    String[] latLngString = tvPlaceLatLng.getText().toString().split(",");
                    double lat = Double.parseDouble(latLngString[0]);
                    double lng = Double.parseDouble(latLngString[1]);
                    LatLng latLng = new LatLng(lat, lng);
                    AppLogger.logDebug("MapFragment", "dest=" + latLng.latitude + "," + latLng.longitude);
                    AppLogger.logDebug("MapFragment", "TTTTTTTTTTTTTTTTTTTTTTTT1=: " + latLng.latitude + "," + latLng.longitude);
                    localCache.setDestinationLatLng(latLng);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(acPickupLoc.getText().toString().trim())) {
                        if (btnDone.getVisibility() == View.GONE) {
                            isFinishWithBooking = true;
                        } else {
                            isFinishWithBooking = false;
                        }
                        finishWithResult(1);
                    }
                } else {
                    new ForwardGeocodeDestinationTask().execute(acDestinationLoc.getText().toString());
                }
            }
        });

        acDestinationLoc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after < count) {
                    if (preferenceManager.getAutocompleteType() == 1) {
                        AppUtils.isProcessing = true;
                        AppUtils.defaultFlag = false;
                    } else if (preferenceManager.getAutocompleteType() == 2) {
                        AppUtils.defaultFlag = true;
                        AppUtils.isProcessing = false;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // An empty destination swaps the clear icon for the remove icon, so the
                // destination can be removed only while its text is empty.
                if (s.length() != 0) {
                    llDestination.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    ivClearTextDestMap.setVisibility(View.VISIBLE);
                    ivManageStop3.setVisibility(View.GONE);
                } else {
                    if (!acDestinationLoc.hasFocus())
                        llDestination.setBackgroundResource(R.drawable.bg_edittext_icon);
                    ivClearTextDestMap.setVisibility(View.GONE);
                    ivManageStop3.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    llDestination.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else if (!acDestinationLoc.hasFocus()) {
                    llDestination.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

    }

    /**
     * Connects stop 1 to the places adapter. stop1SearchPending is set before the lookup so that a
     * fallback reply for request 104 fills stop 1.
     */
    private void setupStop1Input() {

        acDestLoc1.setAdapter(placesAdapter);
        acDestLoc1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                AppUtils.showProgressView(DestinationSelectionActivity.this, "", false, null);
                setStop1Text(acDestLoc1.getText().toString(), "");
                stop1SearchPending = true;
                if (AppUtils.isProcessing && preferenceManager.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLng(acDestLoc1.getText().toString()))) {
                        String[] latLngString = placesAdapter.getLatLng(acDestLoc1.getText().toString()).split(",");
                        double lat = Double.parseDouble(latLngString[0]);
                        double lng = Double.parseDouble(latLngString[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        AppLogger.logDebug("MapFragment", "stop1=" + latLng.latitude + "," + latLng.longitude);
                        localCache.setStop1LatLng(latLng);
                        AppUtils.removeProgressView();
                        if (!TextUtils.isEmpty(acDestLoc1.getText().toString().trim())) {
                            // When there is no complete second stop: if the stop 2 field is
                            // visible, focus moves there for the next entry. If it is not, stop 1
                            // moves into the stop 2 slot, so a single stop is kept in slot 2. The
                            // screen then closes if Done is hidden.
                            if (TextUtils.isEmpty(localCache.getStop2DisplayAddress()) || localCache.getStop2LatLng() == null) {
                                if (acDestLoc2.getVisibility() == View.VISIBLE) {
                                    acDestLoc2.requestFocus();
                                    updateStopIcons(3);
                                } else {
                                    localCache.setStop2Address(localCache.getStop1Address());
                                    localCache.setStop2DisplayAddress(localCache.getStop1DisplayAddress());
                                    localCache.setStop2LatLng(localCache.getStop1LatLng());
                                    localCache.clearStop1();
                                }
                                if (btnDone.getVisibility() == View.GONE) {
                                    isFinishWithBooking = true;
                                } else {
                                    isFinishWithBooking = false;
                                }

                            } else {
                                // A complete stop 2 already exists, so the screen stays open.
                                isFinishWithBooking = false;
                            }
                            finishWithResult(1);

                        }
                    } else {
                        new ForwardGeocodeStop1Task().execute(acDestLoc1.getText().toString());
                    }
                } else if (AppUtils.defaultFlag && preferenceManager.getAutocompleteType() == 2
                        && !TextUtils.isEmpty(((MyFontTextView) view.findViewById(R.id.tvPlaceLatLng)).getText().toString())) {
                    MyFontTextView tvPlaceLatLng = view.findViewById(R.id.tvPlaceLatLng);
                    String[] latLngString = tvPlaceLatLng.getText().toString().split(",");
                    double lat = Double.parseDouble(latLngString[0]);
                    double lng = Double.parseDouble(latLngString[1]);
                    LatLng latLng = new LatLng(lat, lng);
                    AppLogger.logDebug("MapFragment", "stop1=" + latLng.latitude + "," + latLng.longitude);
                    AppLogger.logDebug("MapFragment", "TTTTTTTTTTTTTTTTTTTTTTTT2=: " + latLng.latitude + "," + latLng.longitude);
                    localCache.setStop1LatLng(latLng);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(acDestLoc1.getText().toString().trim())) {
                        if (TextUtils.isEmpty(localCache.getStop2DisplayAddress()) || localCache.getStop2LatLng() == null) {
                            if (acDestLoc2.getVisibility() == View.VISIBLE) {
                                acDestLoc2.requestFocus();
                                updateStopIcons(3);
                            } else {
                                localCache.setStop2Address(localCache.getStop1Address());
                                localCache.setStop2DisplayAddress(localCache.getStop1DisplayAddress());
                                localCache.setStop2LatLng(localCache.getStop1LatLng());
                                localCache.clearStop1();
                            }
                            if (btnDone.getVisibility() == View.GONE) {
                                isFinishWithBooking = true;
                            } else {
                                isFinishWithBooking = false;
                            }

                        } else {
                            isFinishWithBooking = false;
                        }
                        finishWithResult(1);

                    }
                } else {
                    new ForwardGeocodeStop1Task().execute(acDestLoc1.getText().toString());
                }
            }
        });

        acDestLoc1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after < count) {
                    if (preferenceManager.getAutocompleteType() == 1) {
                        AppUtils.isProcessing = true;
                        AppUtils.defaultFlag = false;
                    } else if (preferenceManager.getAutocompleteType() == 2) {
                        AppUtils.defaultFlag = true;
                        AppUtils.isProcessing = false;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // As with the destination, the remove icon appears only while the field is empty.
                if (s.length() != 0) {
                    llStop1.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    ivClearTextStop1.setVisibility(View.VISIBLE);
                    ivManageStop1.setVisibility(View.GONE);

                } else {
                    ivClearTextStop1.setVisibility(View.GONE);
                    ivManageStop1.setVisibility(View.VISIBLE);
                    if (!acDestLoc1.hasFocus())
                        llStop1.setBackgroundResource(R.drawable.bg_edittext_icon);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    llStop1.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else if (!acDestLoc1.hasFocus()) {
                    llStop1.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

    }

    /**
     * Connects stop 2 to the places adapter. Stop 2 has no pending flag of its own: a request 104
     * reply fills stop 2 whenever stop1SearchPending is false.
     */
    private void setupStop2Input() {

        acDestLoc2.setAdapter(placesAdapter);
        acDestLoc2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                AppUtils.showProgressView(DestinationSelectionActivity.this, "", false, null);
                setStop2Text(acDestLoc2.getText().toString(), "");
                if (AppUtils.isProcessing && preferenceManager.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLng(acDestLoc2.getText().toString()))) {
                        String[] latLngString = placesAdapter.getLatLng(acDestLoc2.getText().toString()).split(",");
                        double lat = Double.parseDouble(latLngString[0]);
                        double lng = Double.parseDouble(latLngString[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        AppLogger.logDebug("MapFragment", "stop2=" + latLng.latitude + "," + latLng.longitude);
                        localCache.setStop2LatLng(latLng);
                        AppUtils.removeProgressView();
                        if (!TextUtils.isEmpty(acDestLoc2.getText().toString().trim())) {
                            // A chosen stop 2 keeps the screen open unless the screen was opened
                            // through add-stop.
                            isFinishWithBooking = false;
                            if (isAddStopClicked) {
                                isFinishWithBooking = true;
                            }
                            finishWithResult(1);

                        }
                    } else {
                        new ForwardGeocodeStop2Task().execute(acDestLoc2.getText().toString());
                    }
                } else if (AppUtils.defaultFlag && preferenceManager.getAutocompleteType() == 2
                        && !TextUtils.isEmpty(((MyFontTextView) view.findViewById(R.id.tvPlaceLatLng)).getText().toString())) {
                    MyFontTextView tvPlaceLatLng = view.findViewById(R.id.tvPlaceLatLng);
                    String[] latLngString = tvPlaceLatLng.getText().toString().split(",");
                    double lat = Double.parseDouble(latLngString[0]);
                    double lng = Double.parseDouble(latLngString[1]);
                    LatLng latLng = new LatLng(lat, lng);
                    AppLogger.logDebug("MapFragment", "TTTTTTTTTTTTTTTTTTTTTTTT3=: " + latLng.latitude + "," + latLng.longitude);
                    AppLogger.logDebug("MapFragment", "stop2=" + latLng.latitude + "," + latLng.longitude);
                    localCache.setStop2LatLng(latLng);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(acDestLoc2.getText().toString().trim())) {
                        isFinishWithBooking = false;
                        if (isAddStopClicked) {
                            isFinishWithBooking = true;
                        }
                        finishWithResult(1);

                    }
                } else {
                    new ForwardGeocodeStop2Task().execute(acDestLoc2.getText().toString());
                }
            }
        });

        acDestLoc2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after < count) {
                    if (preferenceManager.getAutocompleteType() == 1) {
                        AppUtils.isProcessing = true;
                        AppUtils.defaultFlag = false;
                    } else if (preferenceManager.getAutocompleteType() == 2) {
                        AppUtils.isProcessing = false;
                        AppUtils.defaultFlag = true;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() != 0) {
                    llStop2.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    ivClearTextStop2.setVisibility(View.VISIBLE);
                    ivManageStop2.setVisibility(View.GONE);
                } else {
                    if (!acDestLoc2.hasFocus())
                        llStop2.setBackgroundResource(R.drawable.bg_edittext_icon);
                    ivClearTextStop2.setVisibility(View.GONE);
                    ivManageStop2.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    llStop2.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else if (!acDestLoc2.hasFocus()) {
                    llStop2.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

    }

    /**
     * Looks up every view and registers this activity as the click listener for the views onClick
     * handles. It must run after tf is loaded, because it applies the bold typeface to the four
     * inputs.
     */
    private void bindViews() {
        llMain = findViewById(R.id.llMain);
        destinationMapView = findViewById(R.id.destinationMapView);

        acDestinationLoc = findViewById(R.id.acDestinationLocation);
        acDestLoc1 = findViewById(R.id.acStop1Location);
        acDestLoc2 = findViewById(R.id.acStop2Location);
        acPickupLoc = findViewById(R.id.acPickupLocation);
        ivClearPickUpTextMap = findViewById(R.id.ivClearPickUpTextMap);
        ivClearTextDestMap = findViewById(R.id.ivClearTextDestMap);
        ivCurrentLocation = findViewById(R.id.ivCurrentLocation);

        frameDragLocation = findViewById(R.id.frameDragLocation);
        llSetLocation = findViewById(R.id.llSetLocation);
        llDest = findViewById(R.id.llDest);
        llDestStop1 = findViewById(R.id.llDestStop1);
        llDestStop2 = findViewById(R.id.llDestStop2);
        llPickup = findViewById(R.id.llPickup);
        llDestinationLater = findViewById(R.id.llDestinationLater);

        tvPickupAddress = findViewById(R.id.tvPickupAddress);
        tvDestinationAddress = findViewById(R.id.tvDestinationAddress);
        tvDestLoc1 = findViewById(R.id.tvStop1Address);
        tvDestLoc2 = findViewById(R.id.tvStop2Address);
        ivDragPin = findViewById(R.id.ivDragPin);
        btnConfirmAddress = findViewById(R.id.btnConfirmAddress);
        btnDestinationLater = findViewById(R.id.btnDestinationLater);
        llHome = findViewById(R.id.llHome);
        llWork = findViewById(R.id.llWork);
        tvHomeAddress = findViewById(R.id.tvHomeAddress);
        tvWorkAddress = findViewById(R.id.tvWorkAddress);

        acDestinationLoc.setTypeface(tf);
        acDestLoc1.setTypeface(tf);
        acDestLoc2.setTypeface(tf);
        acPickupLoc.setTypeface(tf);


        ivClearPickUpTextMap.setOnClickListener(this);
        ivClearTextDestMap.setOnClickListener(this);
        ivCurrentLocation.setOnClickListener(this);
        llSetLocation.setOnClickListener(this);
        llDestinationLater.setOnClickListener(this);
        tvPickupAddress.setOnClickListener(this);
        tvDestinationAddress.setOnClickListener(this);
        tvDestLoc1.setOnClickListener(this);
        tvDestLoc2.setOnClickListener(this);
        btnConfirmAddress.setOnClickListener(this);
        btnDestinationLater.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llWork.setOnClickListener(this);

        recentLocationsView = findViewById(R.id.rvRecentLocations);
        recentLocationsView.setLayoutManager(new LinearLayoutManager(this));
        llactions = findViewById(R.id.llactions);
        llStop1 = findViewById(R.id.llStop1);
        llStop2 = findViewById(R.id.llStop2);
        ivAddLocation = findViewById(R.id.ivAddLocation);
        ivManageStop1 = findViewById(R.id.ivManageStop1);

        ivManageStop1.setTag(R.drawable.ic_add);

        ivManageStop2 = findViewById(R.id.ivManageStop2);
        ivManageStop2.setTag(R.drawable.ic_add);

        ivManageStop3 = findViewById(R.id.ivManageStop3);
        ivManageStop3.setTag(R.drawable.ic_close);
        ivstop1 = findViewById(R.id.ivstop1);
        ivstop2 = findViewById(R.id.ivstop2);
        ivClearTextStop1 = findViewById(R.id.ivClearTextStop1);
        ivClearTextStop2 = findViewById(R.id.ivClearTextStop2);
        ivSetLocation1 = findViewById(R.id.ivSetLocation1);
        ivSetLocation2 = findViewById(R.id.ivSetLocation2);
        ivSetLocation3 = findViewById(R.id.ivSetLocation3);
        ivSetLocation4 = findViewById(R.id.ivSetLocation4);

        ivAddLocation.setOnClickListener(this);
        ivManageStop1.setOnClickListener(this);
        ivManageStop2.setOnClickListener(this);
        ivManageStop3.setOnClickListener(this);
        ivClearTextStop1.setOnClickListener(this);
        ivClearTextStop2.setOnClickListener(this);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        llDestination = findViewById(R.id.llDestination);
        llPickuplocation = findViewById(R.id.llPickupAddress);
    }

    /**
     * Centres the map at zoom 17 without animation, and a null target leaves the camera unchanged.
     * It uses destinationMapController without a null check, so onMapReady must have run first.
     */
    private void moveCameraTo(LatLng pickupLatLng) {
        if (pickupLatLng != null) {
            cameraPos = new CameraPosition.Builder()
                    .target(pickupLatLng).zoom(17).build();
            destinationMapController.moveCamera(CameraUpdateFactory.newCameraPosition(
                    cameraPos));
        }
    }

    /**
     * Called from onMapReady, onConnected and the current-location button. It does nothing until
     * both the map and a last known location exist.
     */
    private void moveToCurrentLocation() {
        if (mLastLocation != null && destinationMapController != null) {
            LatLng currentLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            cameraPos = new CameraPosition.Builder()
                    .target(currentLatLng).zoom(17).build();

            destinationMapController.moveCamera(CameraUpdateFactory.newCameraPosition(
                    cameraPos));
        }
    }


    /**
     * Forward geocodes the typed destination on a background thread with the platform Geocoder
     * and, when location saving is on, saves the place. If the lookup fails, the Geocoding web API
     * is searched instead.
     */
    private class ForwardGeocodeDestinationTask extends AsyncTask<String, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addressList = geocoder.getFromLocationName(params[0], 1);
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (preferenceManager.isLocationSavingEnabled()) {
                        // The name is the text before the first comma, the country is the last
                        // comma-separated part and the city is the part before it. For example,
                        // Main St, Springfield, Country gives the name Main St, country Country
                        // and city Springfield after saveLocation trims them. Text with no comma
                        // makes the second-to-last index -1, and the exception is caught below, so
                        // the task returns null.
                        saveLocation(params[0].split(",")[0], address.getAddressLine(0), lat, lng,
                                !params[0].split(",")[params[0].split(",").length - 1].isEmpty() ? params[0].split(",")[params[0].split(",").length - 1] : "",
                                !params[0].split(",")[params[0].split(",").length - 2].isEmpty() ? params[0].split(",")[params[0].split(",").length - 2] : "");
                    }
                    return new LatLng(lat, lng);
                }
            } catch (IOException | RuntimeException e) {
                AppLogger.logError("MapFragment", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            AppLogger.logDebug("AUTO_DESTINATION", "" + latLng);
            if (latLng != null) {
                AppLogger.logDebug("MapFragment", "dest=" + latLng.latitude + "," + latLng.longitude);
                localCache.setDestinationLatLng(latLng);
                AppUtils.removeProgressView();
                if (btnDone.getVisibility() == View.GONE) {
                    isFinishWithBooking = true;
                } else {
                    isFinishWithBooking = false;
                }
                finishWithResult(1);

            } else {
                // Clearing pickupSearchPending makes the request 54 reply fill the destination.
                pickupSearchPending = false;
                searchDestinationFallback(AppUtils.urlEncode(acDestinationLoc.getText().toString()));
            }
            // Turns the current type's autocomplete flag back on after every lookup, whether it
            // succeeded or not.
            if (preferenceManager.getAutocompleteType() == 1) {
                AppUtils.isProcessing = true;
            } else if (preferenceManager.getAutocompleteType() == 2) {
                AppUtils.defaultFlag = true;
            }
        }
    }

    private class ForwardGeocodeStop1Task extends AsyncTask<String, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addressList = geocoder.getFromLocationName(params[0], 1);
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (preferenceManager.isLocationSavingEnabled()) {
                        saveLocation(params[0].split(",")[0], address.getAddressLine(0), lat, lng,
                                !params[0].split(",")[params[0].split(",").length - 1].isEmpty() ? params[0].split(",")[params[0].split(",").length - 1] : "",
                                !params[0].split(",")[params[0].split(",").length - 2].isEmpty() ? params[0].split(",")[params[0].split(",").length - 2] : "");
                    }
                    return new LatLng(lat, lng);
                }
            } catch (IOException | RuntimeException e) {
                AppLogger.logError("MapFragment", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            AppLogger.logDebug("AUTO_STOP1", "" + latLng);
            if (latLng != null) {
                AppLogger.logDebug("MapFragment", "stop1=" + latLng.latitude + "," + latLng.longitude);
                localCache.setStop1LatLng(latLng);
                AppUtils.removeProgressView();
                isFinishWithBooking = false;
                finishWithResult(1);

            } else {
                // Setting stop1SearchPending sends the request 104 reply to stop 1.
                stop1SearchPending = true;
                searchStopFallback(AppUtils.urlEncode(acDestLoc1.getText().toString()));
            }
            if (preferenceManager.getAutocompleteType() == 1) {
                AppUtils.isProcessing = true;
            } else if (preferenceManager.getAutocompleteType() == 2) {
                AppUtils.defaultFlag = true;
            }

        }
    }

    private class ForwardGeocodeStop2Task extends AsyncTask<String, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addressList = geocoder.getFromLocationName(params[0], 1);
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (preferenceManager.isLocationSavingEnabled()) {
                        saveLocation(params[0].split(",")[0], address.getAddressLine(0), lat, lng,
                                !params[0].split(",")[params[0].split(",").length - 1].isEmpty() ? params[0].split(",")[params[0].split(",").length - 1] : "",
                                !params[0].split(",")[params[0].split(",").length - 2].isEmpty() ? params[0].split(",")[params[0].split(",").length - 2] : "");
                    }
                    return new LatLng(lat, lng);
                }
            } catch (IOException | RuntimeException e) {
                AppLogger.logError("MapFragment", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            AppLogger.logDebug("AUTO_STOP2", "" + latLng);
            if (latLng != null) {
                AppLogger.logDebug("MapFragment", "stop2=" + latLng.latitude + "," + latLng.longitude);
                localCache.setStop2LatLng(latLng);
                AppUtils.removeProgressView();
                isFinishWithBooking = false;
                finishWithResult(1);

            } else {
                // Clearing stop1SearchPending sends the request 104 reply to stop 2.
                stop1SearchPending = false;
                searchStopFallback(AppUtils.urlEncode(acDestLoc2.getText().toString()));
            }
            if (preferenceManager.getAutocompleteType() == 1) {
                AppUtils.isProcessing = true;
            } else if (preferenceManager.getAutocompleteType() == 2) {
                AppUtils.defaultFlag = true;
            }
        }
    }

    /**
     * Returns the whole Address rather than a LatLng, so onPostExecute can also take the city,
     * country, district and country code from it.
     */
    private class ForwardGeocodePickupTask extends AsyncTask<String, Integer, Address> {
        String addressString = "";

        @Override
        protected Address doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addressList = geocoder.getFromLocationName(params[0], 1);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (preferenceManager.isLocationSavingEnabled()) {
                        saveLocation(params[0].split(",")[0], address.getAddressLine(0), lat, lng,
                                !params[0].split(",")[params[0].split(",").length - 1].isEmpty() ? params[0].split(",")[params[0].split(",").length - 1] : "",
                                !params[0].split(",")[params[0].split(",").length - 2].isEmpty() ? params[0].split(",")[params[0].split(",").length - 2] : "");
                    }
                    addressString = params[0];
                    return addressList.get(0);
                }

            } catch (IOException | RuntimeException e) {
                AppLogger.logError("MapFragment", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);

            AppLogger.logDebug("VALID_ADDRESS2", "" + address);
            StringBuilder strReturnedAddress = new StringBuilder();
            if (address != null) {
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                AppLogger.logDebug("AUTO_PICKUP", "" + address.getCountryCode());
                localCache.setPickupLatLng(latLng);
                // The joined address is only logged here; the pickup text was already set from the
                // suggestion.
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0, len = address.getMaxAddressLineIndex(); i < len; i++) {
                        strReturnedAddress.append(address.getAddressLine(i)).append(",").append("\n");
                    }
                    strReturnedAddress.append(address.getCountryName());
                } else {
                    strReturnedAddress.append(address.getAddressLine(0));
                }
                AppLogger.logDebug("VALID_ADDRESS", strReturnedAddress.toString().replace(",null", "").replace("null", "").replace("Unnamed", "").toString());

                districtName = address.getSubAdminArea();
                countryName = address.getCountryName();
                // The city falls back from locality to sub-admin area, then admin area, then
                // country. The district is the sub-admin area, or else the admin area. For
                // example, with no locality and a sub-admin area Y, both the city and the district
                // become Y.
                if (address.getLocality() != null) {
                    cityName = address.getLocality();
                } else if (address.getSubAdminArea() != null) {
                    cityName = address.getSubAdminArea();
                } else if (address.getAdminArea() != null) {
                    cityName = address.getAdminArea();
                } else {
                    cityName = countryName;
                }
                if (districtName == null) {
                    districtName = address.getAdminArea();
                }
                storeCountryAndCity(cityName, countryName, districtName);
                LocationStore.getInstance().setCountryCode(address.getCountryCode());
                AppUtils.removeProgressView();
                if (!TextUtils.isEmpty(acDestinationLoc.getText().toString().trim())) {
                    if (btnDone.getVisibility() == View.GONE) {
                        isFinishWithBooking = true;
                    } else {
                        isFinishWithBooking = false;
                    }
                    finishWithResult(1);

                }
            } else {
                AppLogger.logDebug("AUTO_PICKUP", "Else");
                // On failure, the pickup text is searched through the destination fallback.
                // pickupSearchPending makes handleDestinationResult apply the reply to the pickup.
                pickupSearchPending = true;
                AppUtils.showProgressView(DestinationSelectionActivity.this, "", false, null);
                searchDestinationFallback(AppUtils.urlEncode(acPickupLoc.getText().toString()));
            }
            // Focus moves to the destination whether or not the lookup succeeded.
            acDestinationLoc.requestFocus();
            updateStopIcons(4);
            if (preferenceManager.getAutocompleteType() == 1) {
                AppUtils.isProcessing = true;
            } else if (preferenceManager.getAutocompleteType() == 2) {
                AppUtils.defaultFlag = true;
            }
        }
    }

    /**
     * Called from onMapReady, before the map is cleared and centred.
     */
    private void setupMapCallbacks() {
        destinationMapController.getUiSettings().setMyLocationButtonEnabled(true);
        destinationMapController.getUiSettings().setMapToolbarEnabled(false);
        destinationMapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        destinationMapController.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
            boolean allowAll = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes marker taps, so the map's default info window and camera
                // move do not happen.
                return allowAll;
            }
        });

        destinationMapController.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // Each time the camera settles and no drag is running, the map target is reverse
                // geocoded for the field being edited. The flags are checked in the order
                // destination, stop 1, stop 2, pickup, and at most one of them is set. The results
                // only stage text for finishWithLocation.
                if (!dragInProgress) {
                    if (destinationFocused) {
                        destinationLatLng = destinationMapController.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            // Each lookup runs on the shared AsyncTask thread pool, so it does not
                            // queue behind other AsyncTasks on the serial executor that plain
                            // execute() uses. Without a platform Geocoder, the Geocoding web API
                            // is called instead. Its reply arrives in onResponse2 as request 92
                            // here, 102 for stop 1, 103 for stop 2 and 91 for pickup.
                            new ReverseGeocodeDestinationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destinationLatLng);
                        } else {
                            reverseGeocodeDestination(destinationLatLng);
                        }
                    } else if (stop1Focused) {
                        destinationLatLng1 = destinationMapController.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            new ReverseGeocodeStop1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destinationLatLng1);
                        } else {
                            reverseGeocodeStop1(destinationLatLng1);
                        }
                    } else if (stop2Focused) {
                        destinationLatLng2 = destinationMapController.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            new ReverseGeocodeStop2Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destinationLatLng2);
                        } else {
                            reverseGeocodeStop2(destinationLatLng2);
                        }
                    } else if (pickupFocused) {
                        pickupLatLng = destinationMapController.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            new ReverseGeocodePickupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pickupLatLng);
                        } else {
                            reverseGeocodePickup(pickupLatLng);
                        }
                    }
                }
                // Cleared after every idle event, including one that was skipped because a drag
                // was running.
                setDragInProgress(false);
            }
        });
    }

    /**
     * Stores the first argument as the city, the second as the country and the third as the
     * district. Then, if a MapFragment instance exists, it refreshes its map location.
     */
    private void storeCountryAndCity(String countryName, String countryCity, String
            autoCompleteDirectionCity) {
        AppLogger.logDebug("COUNTRY", countryCity);
        localCache.setCityName(countryName);
        localCache.setCountryName(countryCity);
        localCache.setDistrictName(autoCompleteDirectionCity);
        if (MapFragment.getInstance() != null) {
            MapFragment.getInstance().refreshMapLocation();
        }
    }

    /**
     * Keeps the full text as the address and a trimmed version for display. setText with false
     * fills the autocomplete field without filtering, so no suggestion list opens.
     */
    private void setDestinationText(String place, String destinationFeatureName) {
        localCache.setDestinationAddress(place);
        localCache.setDestinationDisplayAddress(AppUtils.trimAddress(place));
        localCache.setDestinationFeatureName(AppUtils.trimAddress(destinationFeatureName));
        tvDestinationAddress.setText(localCache.getDestinationDisplayAddress());
        acDestinationLoc.setText(place, false);
        acDestinationLoc.setFocusable(true);
        acDestinationLoc.setFocusableInTouchMode(true);
    }

    /**
     * Used when there is no platform Geocoder: a Geocoding web API GET by coordinates, answered in
     * onResponse2 as request 92. For example, 9.03,38.74 gives latlng=9.03,38.74&key= followed by
     * the stored key. Any exception, such as a null latLng, is swallowed and nothing is sent.
     */
    private void reverseGeocodeDestination(LatLng latLng) {
        try {
            String str_originLatitude = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + str_originLatitude + preferenceManager.getGoogleApiKey();

            new ApiRequest2(this, url, null, 92, this, "GET");
        } catch (Exception e) {
        }
    }

    /**
     * Makes the pickup (false) or destination (true) the field the pin edits. It sets that field's
     * flag alone, highlights its label, swaps the pin icon and centres the map on its stored
     * coordinate. The destination falls back to the pickup coordinate and the pickup to the
     * current position. Selecting the field that is already selected closes the drag frame
     * instead.
     */
    private void selectPickupField(boolean gotoDest) {
        if (gotoDest) {
            if (destinationFocused) {
                openAddresslayout(false);
                acDestinationLoc.requestFocus();
                updateStopIcons(4);
                return;
            }
            pickupFocused = false;
            destinationFocused = true;
            stop1Focused = false;
            stop2Focused = false;
            // Context.getColor(int) exists from API 23, so older versions use the Resources call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvDestinationAddress.setBackgroundColor(getColor(R.color.color_gray_lite));
                tvPickupAddress.setBackgroundColor(getColor(R.color.color_white));
            } else {
                tvDestinationAddress.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                tvPickupAddress.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            ivDragPin.setImageResource(R.drawable.destination_pin);
            if (localCache.getDestinationLatLng() != null) {
                moveCameraTo(localCache.getDestinationLatLng());
            } else {
                moveCameraTo(localCache.getPickupLatLng());
            }
        } else {
            if (pickupFocused) {
                openAddresslayout(false);
                acPickupLoc.requestFocus();
                updateStopIcons(1);
                return;
            }
            pickupFocused = true;
            destinationFocused = false;
            stop1Focused = false;
            stop2Focused = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvPickupAddress.setBackgroundColor(getColor(R.color.color_gray_lite));
                tvDestinationAddress.setBackgroundColor(getColor(R.color.color_white));
            } else {
                tvPickupAddress.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                tvDestinationAddress.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            ivDragPin.setImageResource(R.drawable.user_pin);
            if (localCache.getPickupLatLng() != null) {
                moveCameraTo(localCache.getPickupLatLng());
            } else {
                moveCameraTo(localCache.getCurrentLatLng());
            }
        }
    }

    /**
     * Web fallback for the pickup, answered as request 91. It builds the same URL as
     * reverseGeocodeDestination and also swallows errors.
     */
    private void reverseGeocodePickup(LatLng latLng) {
        try {
            String str_originLatitude = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + str_originLatitude + preferenceManager.getGoogleApiKey();

            new ApiRequest2(this, url, null, 91, this, "GET");
        } catch (Exception e) {
        }
    }

    /**
     * Web fallback for stop 1, answered as request 102.
     */
    private void reverseGeocodeStop1(LatLng latLng) {
        try {
            String str_originLatitude = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + str_originLatitude + preferenceManager.getGoogleApiKey();

            new ApiRequest2(this, url, null, 102, this, "GET");
        } catch (Exception e) {
        }
    }

    /**
     * Does for stop 1 (true) and stop 2 (false) what selectPickupField does. Both use the
     * destination pin and fall back to the pickup coordinate.
     */
    private void selectDestinationField(boolean gotoPickup) {
        if (gotoPickup) {
            if (stop1Focused) {
                openAddresslayout(false);
                acDestLoc1.requestFocus();
                updateStopIcons(2);
                return;
            }
            pickupFocused = false;
            destinationFocused = false;
            stop1Focused = true;
            stop2Focused = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvDestLoc1.setBackgroundColor(getColor(R.color.color_gray_lite));
                tvDestLoc2.setBackgroundColor(getColor(R.color.color_white));
            } else {
                tvDestLoc1.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                tvDestLoc2.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            ivDragPin.setImageResource(R.drawable.destination_pin);
            if (localCache.getStop1LatLng() != null) {
                moveCameraTo(localCache.getStop1LatLng());
            } else {
                moveCameraTo(localCache.getPickupLatLng());
            }
        } else {
            if (stop2Focused) {
                openAddresslayout(false);
                acDestLoc2.requestFocus();
                updateStopIcons(3);
                return;
            }
            pickupFocused = false;
            destinationFocused = false;
            stop1Focused = false;
            stop2Focused = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvDestLoc2.setBackgroundColor(getColor(R.color.color_gray_lite));
                tvDestLoc1.setBackgroundColor(getColor(R.color.color_white));
            } else {
                tvDestLoc2.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                tvDestLoc1.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            ivDragPin.setImageResource(R.drawable.destination_pin);
            if (localCache.getStop2LatLng() != null) {
                moveCameraTo(localCache.getStop2LatLng());
            } else {
                moveCameraTo(localCache.getPickupLatLng());
            }
        }
    }

    /**
     * Web fallback for stop 2, answered as request 103.
     */
    private void reverseGeocodeStop2(LatLng latLng) {
        try {
            String str_originLatitude = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + str_originLatitude + preferenceManager.getGoogleApiKey();

            new ApiRequest2(this, url, null, 103, this, "GET");
        } catch (Exception e) {
        }
    }

    /**
     * Stores the trimmed text as both the address and the display address. The field first gets
     * the trimmed text, then the full text if the current type's autocomplete flag is on.
     */
    private void setPickupText(String place) {
        localCache.setPickupAddress(AppUtils.trimAddress(place));
        localCache.setPickupDisplayAddress(AppUtils.trimAddress(place));
        tvPickupAddress.setText(localCache.getPickupDisplayAddress());
        acPickupLoc.setText(AppUtils.trimAddress(place), false);
        if (AppUtils.isProcessing && preferenceManager.getAutocompleteType() == 1) {
            acPickupLoc.setText(place, false);
        } else if (AppUtils.defaultFlag && preferenceManager.getAutocompleteType() == 2) {
            acPickupLoc.setText(place, false);
        }
        acDestinationLoc.setSelection(acDestinationLoc.getText().length());
        acPickupLoc.setFocusable(true);
        acPickupLoc.setFocusableInTouchMode(true);
    }

    /**
     * Biases suggestions to a zero-size rectangle at the last known location and sets the country
     * as the search query. It does nothing without an adapter. A null location throws inside the
     * try, so neither the bias nor the query is set.
     */
    private void setAutocompleteBounds(String userCountry) {
        try {
            if (placesAdapter != null) {
                LatLng boundsLatLng = new LatLng(mLocationClient.getLastLocation().getLatitude(), mLocationClient.getLastLocation().getLongitude());

                RectangularBounds bound = RectangularBounds.newInstance(boundsLatLng, boundsLatLng);
                placesAdapter.setLocationBias2(bound);
                placesAdapter.setSearchQuery(userCountry);
            }

        } catch (Exception e) {
        }
    }

    /**
     * The address keeps the full text and the display the trimmed one. setText with false avoids
     * opening the suggestion list.
     */
    private void setStop1Text(String place, String destinationFeatureName) {
        localCache.setStop1Address(place);
        localCache.setStop1DisplayAddress(AppUtils.trimAddress(place));
        tvDestLoc1.setText(localCache.getStop1DisplayAddress());
        acDestLoc1.setText(place, false);
        acDestLoc1.setFocusable(true);
        acDestLoc1.setSelection(acDestLoc1.getText().length());
        acDestLoc1.setFocusableInTouchMode(true);
    }

    /**
     * Same as setStop1Text, for stop 2.
     */
    private void setStop2Text(String place, String destinationFeatureName) {
        localCache.setStop2Address(place);
        localCache.setStop2DisplayAddress(AppUtils.trimAddress(place));
        tvDestLoc2.setText(localCache.getStop2DisplayAddress());
        acDestLoc2.setText(place, false);
        acDestLoc2.setFocusable(true);
        acDestLoc2.setFocusableInTouchMode(true);
        acDestLoc2.setSelection(acDestLoc2.getText().length());
    }

    /**
     * Rebuilds the screen from localCache and the launching intent. It fills every field and
     * label, shows stop rows that hold data, asks for the current address when the pickup is
     * empty, and applies the intent's stop options and focus. It runs before the focus listeners
     * are attached, so it sets titles and backgrounds directly.
     */
    private void restoreSavedLocations() {
        acPickupLoc.setText(localCache.getPickupDisplayAddress());
        tvPickupAddress.setText(localCache.getPickupDisplayAddress());
        tvDestinationAddress.setText(localCache.getDestinationDisplayAddress());
        acDestinationLoc.setText(localCache.getDestinationDisplayAddress());
        tvDestLoc1.setText(localCache.getStop1DisplayAddress());
        acDestLoc1.setText(localCache.getStop1DisplayAddress());
        tvDestLoc2.setText(localCache.getStop2DisplayAddress());
        acDestLoc2.setText(localCache.getStop2DisplayAddress());
        acDestinationLoc.setSelection(acDestinationLoc.getText().length());
        acDestLoc1.setSelection(acDestLoc1.getText().length());
        acDestinationLoc.setSelection(acDestinationLoc.getText().length());
        acDestLoc2.setSelection(acDestLoc2.getText().length());
        if (!TextUtils.isEmpty(localCache.getDestinationDisplayAddress())) {
            ivClearTextDestMap.setVisibility(View.VISIBLE);
            ivManageStop3.setVisibility(View.GONE);
        }
        // An empty pickup gets the current position's address. isPickupFrameLocation makes that
        // reply fill the field and localCache directly.
        if (TextUtils.isEmpty(acPickupLoc.getText().toString())) {
            acPickupLoc.requestFocus();
            updateStopIcons(1);
            isPickupFrameLocation = true;
            if (Geocoder.isPresent()) {
                new ReverseGeocodePickupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localCache.getCurrentLatLng());
            } else {
                reverseGeocodePickup(localCache.getCurrentLatLng());
            }
        }
        if (!TextUtils.isEmpty(localCache.getHomeAddress())) {
            tvHomeAddress.setText(localCache.getHomeDisplayAddress());
        }
        if (!TextUtils.isEmpty(localCache.getWorkAddress())) {
            tvWorkAddress.setText(localCache.getWorkDisplayAddress());
        }
        // A cached stop shows its row with the clear icon instead of the remove icon, and switches
        // the screen to multi-location mode.
        if (!TextUtils.isEmpty(localCache.getStop1Address())) {
            ivClearTextStop1.setVisibility(View.VISIBLE);
            ivManageStop1.setVisibility(View.GONE);
            ivstop1.setVisibility(View.VISIBLE);
            llStop1.setVisibility(View.VISIBLE);
            llSetLocation.setWeightSum(3);
            acDestinationLoc.setHint(getResources().getString(R.string.text_hint_destination));
            setToolbarTitle(getResources().getString(R.string.text_hint_location));
            btnConfirmAddress.setText(getResources().getString(R.string.text_confirm_location));
            btnDone.setVisibility(View.VISIBLE);
            btnDestinationLater.setVisibility(View.GONE);
            llDestinationLater.setVisibility(View.VISIBLE);
            acDestLoc1.requestFocus();
            updateStopIcons(2);
        }
        if (!TextUtils.isEmpty(localCache.getStop2Address())) {
            ivClearTextStop2.setVisibility(View.VISIBLE);
            ivManageStop2.setVisibility(View.GONE);
            ivstop2.setVisibility(View.VISIBLE);
            llStop2.setVisibility(View.VISIBLE);
            llSetLocation.setWeightSum(3);
            btnDone.setVisibility(View.VISIBLE);
            btnDestinationLater.setVisibility(View.GONE);
            llDestinationLater.setVisibility(View.VISIBLE);
            acDestLoc2.requestFocus();
            updateStopIcons(3);

        }
        // With both stops cached, both rows are filled, so the add icon hides.
        if (!TextUtils.isEmpty(localCache.getStop1Address()) && !TextUtils.isEmpty(localCache.getStop2Address())) {
            llSetLocation.setWeightSum(4);
            ivAddLocation.setVisibility(View.GONE);
        }

        // Reads is_need_stops, stop_clicked and is_add_stop_clicked. The booleans default to false
        // and the index to 0.
        if (getIntent() != null) {
            isNeedStops = getIntent().getExtras().getBoolean("is_need_stops");
            clickedStopIndex = getIntent().getExtras().getInt("stop_clicked", 0);
            isAddStopClicked = getIntent().getExtras().getBoolean("is_add_stop_clicked");
            AppLogger.logDebug("is_add_stop_clicked_1", isAddStopClicked + "");
            AppLogger.logDebug("is_add_stop_clicked_2", isNeedStops + "");
            if (isNeedStops) {
                // Stops are wanted but there is no stop 2 yet. Without add-stop, an empty stop 2
                // row opens in multi-location mode. With add-stop, the row opens focused and its
                // text is kept.
                if (TextUtils.isEmpty(localCache.getStop2DisplayAddress()) && isAddStopClicked == false) {
                    AppLogger.logDebug("ttttttttttttttttt", "www stop1 " + localCache.getStop1Address() + " stop2 " + localCache.getStop2Address());
                    ivstop2.setVisibility(View.VISIBLE);
                    llStop2.setVisibility(View.VISIBLE);
                    acDestLoc2.getText().clear();
                    acDestLoc2.requestFocus();
                    updateStopIcons(3);
                    llSetLocation.setWeightSum(3);
                    setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    btnConfirmAddress.setText(getResources().getString(R.string.text_confirm_location));
                    btnDone.setVisibility(View.VISIBLE);
                    btnDestinationLater.setVisibility(View.GONE);
                    llDestinationLater.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(localCache.getStop2DisplayAddress()) && isAddStopClicked == true) {
                    AppLogger.logDebug("ttttttttttttttttt", "nnn stop1 " + localCache.getStop1Address() + " stop2 " + localCache.getStop2Address());
                    ivstop2.setVisibility(View.VISIBLE);
                    llStop2.setVisibility(View.VISIBLE);
                    acDestLoc2.requestFocus();
                    updateStopIcons(3);
                }
            }
        }
        AppLogger.logDebug("is_add_stop_clicked_4", preferenceManager.getCurrentTripId());

        // Outside a current trip and not opened through add-stop, with a destination but no stop
        // 2: when stops are wanted, the destination text moves into the stop 2 row and the
        // destination field is emptied for a new entry. localCache is left unchanged, and the
        // destination click handler uses that to keep the old destination as stop 2.
        if (TextUtils.isEmpty(localCache.getStop2DisplayAddress()) && !TextUtils.isEmpty(localCache.getDestinationDisplayAddress()) && isAddStopClicked == false && preferenceManager.getCurrentTripId() == null) {
            AppLogger.logDebug("is_add_stop_clicked_3", isNeedStops + "");
            if (isNeedStops) {
                tvDestinationAddress.setText("");
                acDestinationLoc.setText("");
                tvDestLoc2.setText(localCache.getDestinationDisplayAddress());
                acDestLoc2.setText(localCache.getDestinationDisplayAddress());
            }
            acDestinationLoc.requestFocus();
            updateStopIcons(4);
        } else if (preferenceManager.getCurrentTripId() != null && TextUtils.isEmpty(localCache.getStop2DisplayAddress()) && !TextUtils.isEmpty(localCache.getStop1DisplayAddress())) {
            localCache.setStop2Address(localCache.getStop1Address());
            localCache.setStop2DisplayAddress(localCache.getStop1DisplayAddress());
            localCache.setStop2LatLng(localCache.getStop1LatLng());
            ivstop1.setVisibility(View.GONE);
            llStop1.setVisibility(View.GONE);
            localCache.clearStop1();
            acDestLoc1.getText().clear();
            llSetLocation.setWeightSum(2);
            localCache.clearStop1();
            tvDestLoc2.setText(localCache.getStop2DisplayAddress());
            acDestLoc2.setText(localCache.getStop2DisplayAddress());
        }


        if (clickedStopIndex != 0) {
            if (clickedStopIndex == 3) {
                acDestinationLoc.requestFocus();
                updateStopIcons(4);
            } else if (clickedStopIndex == 2) {
                acDestLoc2.requestFocus();
                updateStopIcons(3);
            } else {
                acDestLoc1.requestFocus();
                updateStopIcons(2);
            }
        }

        // Auto complete box focused or not
        if (acDestinationLoc.hasFocus()) {
            // Set by hand because the focus listeners are attached only after this method returns.
            llDestination.setBackgroundResource(R.drawable.auto_complete_dest_focused);
            updateStopIcons(4);
        } else {
            llDestination.setBackgroundResource(R.drawable.bg_edittext_icon);
        }
        if (acDestLoc1.hasFocus()) {
            llStop1.setBackgroundResource(R.drawable.auto_complete_dest_focused);
        } else {
            llStop1.setBackgroundResource(R.drawable.bg_edittext_icon);
        }

        if (acDestLoc2.hasFocus()) {
            llStop2.setBackgroundResource(R.drawable.auto_complete_dest_focused);
        } else {
            llStop2.setBackgroundResource(R.drawable.bg_edittext_icon);
        }
    }

    /**
     * Uses the same lookup and address joining as the pickup task, but only catches IOException.
     * The result is only staged in tempDestination and the label for finishWithLocation, with the
     * feature name kept alongside it.
     */
    private class ReverseGeocodeDestinationTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = params[0];
            List<Address> addresses;
            Address address = null;

            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);

                }
            } catch (IOException e) {
                AppLogger.logError("MapFragment", e);
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);

            StringBuilder strReturnedAddress = new StringBuilder();
            if (address != null) {
                AppLogger.logDebug("ADDRESS", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0, len = address.getMaxAddressLineIndex(); i < len; i++) {
                        strReturnedAddress.append(address.getAddressLine(i)).append(",").append("\n");
                    }
                    strReturnedAddress.append(address.getCountryName());
                } else {
                    strReturnedAddress.append(address.getAddressLine(0));
                }
                String tmpPickupAddr = strReturnedAddress.toString();
                String dropAddress = tmpPickupAddr.replace(",null", "").replace("null", "").replace("Unnamed", "");

                if (!TextUtils.isEmpty(dropAddress)) {
                    tempDestination = dropAddress;
                    destinationFeatureName = address.getFeatureName();

                    tvDestinationAddress.setText(dropAddress);

                } else {
                    // An empty joined address clears anything staged, so a confirm then commits
                    // nothing for the destination.
                    tempDestination = "";
                    destinationFeatureName = "";
                }
                LocationStore.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Reverse geocodes a stop 1 drag and stages the result in tempStop1 and its label. An empty
     * result clears the staged value.
     */
    private class ReverseGeocodeStop1Task extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(),
                    new Locale("en", "US"));
            LatLng latLng = params[0];
            List<Address> addresses;
            Address address = null;

            try {
                addresses = geocoder.getFromLocation(latLng.latitude,
                        latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);

                }
            } catch (IOException e) {
                AppLogger.logError("MapFragment", e);
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);

            StringBuilder strReturnedAddress = new StringBuilder();
            if (address != null) {
                AppLogger.logDebug("ADDRESS", address.toString());

                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0, len = address.getMaxAddressLineIndex(); i < len; i++) {
                        strReturnedAddress.append(address.getAddressLine(i)).append(",").append("\n");
                    }
                    strReturnedAddress.append(address.getCountryName());
                } else {
                    strReturnedAddress.append(address.getAddressLine(0));
                }
                String tmpPickupAddr = strReturnedAddress.toString();
                String dropAddress = tmpPickupAddr.replace(",null", "").replace("null", "").replace("Unnamed", "");

                if (!TextUtils.isEmpty(dropAddress)) {
                    tempStop1 = dropAddress;
                    tvDestLoc1.setText(dropAddress);
                } else {
                    tempStop1 = "";
                }
                LocationStore.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Reverse geocodes a stop 2 drag and stages the result in tempStop2 and its label. An empty
     * result clears the staged value.
     */
    private class ReverseGeocodeStop2Task extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(),
                    new Locale("en", "US"));
            LatLng latLng = params[0];
            List<Address> addresses;
            Address address = null;

            try {
                addresses = geocoder.getFromLocation(latLng.latitude,
                        latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                AppLogger.logError("MapFragment", e);
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);

            StringBuilder strReturnedAddress = new StringBuilder();
            if (address != null) {
                AppLogger.logDebug("ADDRESS", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0, len = address.getMaxAddressLineIndex(); i < len; i++) {
                        strReturnedAddress.append(address.getAddressLine(i)).append(",").append("\n");
                    }
                    strReturnedAddress.append(address.getCountryName());
                } else {
                    strReturnedAddress.append(address.getAddressLine(0));
                }
                String tmpPickupAddr = strReturnedAddress.toString();
                String dropAddress = tmpPickupAddr.replace(",null", "").replace("null", "").replace("Unnamed", "");

                if (!TextUtils.isEmpty(dropAddress)) {
                    tempStop2 = dropAddress;
                    tvDestLoc2.setText(dropAddress);
                } else {
                    tempStop2 = "";
                }
                LocationStore.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Each stored row is a JSON array: 0 latitude, 1 longitude, 2 address, 3 featured address, 4
     * the login it belongs to. Only rows for the current login are listed. The adapter is created
     * only when the store has rows, so with none the list keeps no adapter.
     */
    private void loadRecentLocations() {
        recentLocations.clear();
        AppLogger.logDebug("RecentLocsFromSQLite", String.valueOf(recentLocationsStore.getRecentLocations()));
        if (recentLocationsStore.getRecentLocations().length() > 0) {

            for (int i = 0, len = recentLocationsStore.getRecentLocations().length(); i < len; i++) {
                try {
                    if (recentLocationsStore.getRecentLocations().getJSONArray(i).get(4).toString().equals(preferenceManager.getLoginIdentifier())) {
                        RecentLocation recentLocation = new RecentLocation();
                        recentLocation.setAddress(recentLocationsStore.getRecentLocations().getJSONArray(i).get(2).toString());
                        recentLocation.setLatitude(recentLocationsStore.getRecentLocations().getJSONArray(i).get(0).toString());
                        recentLocation.setLongitude(recentLocationsStore.getRecentLocations().getJSONArray(i).get(1).toString());
                        recentLocation.setFeaturedAddress(recentLocationsStore.getRecentLocations().getJSONArray(i).get(3).toString());

                        recentLocations.add(recentLocation);
                    }
                } catch (JSONException e) {
                    AppLogger.logError("RecentLocationsFromSQLite", e);
                }
            }
            recentLocationsAdapter = new RecentLocationsAdapter2(DestinationSelectionActivity.this, recentLocations) {
                @Override
                public void onItemClick(int position) {
                    // A tapped recent place fills whichever input has focus, using the stored
                    // coordinates directly with no geocoding. The pickup finishes if the
                    // destination has text and otherwise moves focus to it. The destination
                    // finishes if the pickup has text.
                    if (acPickupLoc.hasFocus()) {
                        setPickupText(recentLocations.get(position).getAddress().trim());
                        localCache.setPickupLatLng(new LatLng(Double.parseDouble(recentLocations.get(position).getLatitude()), Double.parseDouble(recentLocations.get(position).getLongitude())));
                        if (!TextUtils.isEmpty(acDestinationLoc.getText().toString().trim())) {
                            hideKeyboard();
                            if (btnDone.getVisibility() == View.GONE) {
                                isFinishWithBooking = true;
                            } else {
                                isFinishWithBooking = false;
                            }
                            finishWithResult(1);

                        } else {
                            acDestinationLoc.requestFocus();
                            updateStopIcons(4);
                        }

                    } else if (acDestinationLoc.hasFocus()) {
                        // Keeps the old destination as stop 2, as the destination click handler
                        // does.
                        if (llStop2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(localCache.getStop2DisplayAddress()) &&
                                !TextUtils.isEmpty(tvDestLoc2.getText().toString())) {
                            localCache.setStop2LatLng(localCache.getDestinationLatLng());
                            localCache.setStop2Address(localCache.getDestinationAddress());
                            localCache.setStop2DisplayAddress(localCache.getDestinationDisplayAddress());
                        }
                        setDestinationText(recentLocations.get(position).getAddress().trim(), "");
                        localCache.setDestinationLatLng(new LatLng(Double.parseDouble(recentLocations.get(position).getLatitude()), Double.parseDouble(recentLocations.get(position).getLongitude())));
                        acDestinationLoc.setSelection(acDestinationLoc.getText().length());
                        if (!TextUtils.isEmpty(acPickupLoc.getText().toString().trim())) {
                            hideKeyboard();
                            if (btnDone.getVisibility() == View.GONE) {
                                isFinishWithBooking = true;
                            } else {
                                isFinishWithBooking = false;
                            }
                            finishWithResult(1);

                        }

                    } else if (acDestLoc1.hasFocus()) {
                        // Stops keep the screen open, except stop 2 when the screen was opened
                        // through add-stop.
                        isFinishWithBooking = false;
                        setStop1Text(recentLocations.get(position).getAddress().trim(), "");
                        localCache.setStop1LatLng(new LatLng(Double.parseDouble(recentLocations.get(position).getLatitude()), Double.parseDouble(recentLocations.get(position).getLongitude())));
                        finishWithResult(1);

                    } else if (acDestLoc2.hasFocus()) {
                        isFinishWithBooking = false;
                        setStop2Text(recentLocations.get(position).getAddress().trim(), "");
                        localCache.setStop2LatLng(new LatLng(Double.parseDouble(recentLocations.get(position).getLatitude()), Double.parseDouble(recentLocations.get(position).getLongitude())));
                        if (isAddStopClicked) {
                            isFinishWithBooking = true;
                        }
                        finishWithResult(1);

                    }
                }
            };
            recentLocationsView.setAdapter(recentLocationsAdapter);

        }
    }

    /**
     * Sets the result, hides the keyboard and returns to the list. The screen closes only when
     * isFinishWithBooking is true, through onBackPressed, which takes its finishing branch because
     * the frame is now hidden.
     */
    private void finishWithResult(int resultCode) {

        hideKeyboard();
        setResult(resultCode);
        llMain.setVisibility(View.VISIBLE);
        frameDragLocation.setVisibility(View.GONE);
        llMain.setVisibility(View.VISIBLE);
        frameDragLocation.setVisibility(View.GONE);
        if (isFinishWithBooking) {
            onBackPressed();
        }
    }

    /**
     * Copies the saved home or work place into the destination slot, using the full address as the
     * display text, then sets the result.
     */
    private void addLocationFromSaved(boolean isHome) {
        if (isHome) {
            localCache.setDestinationDisplayAddress(localCache.getHomeAddress());
            localCache.setDestinationAddress(localCache.getHomeAddress());
            localCache.setDestinationLatLng(new LatLng(localCache.getHomeLatitude(), localCache.getHomeLongitude()));
        } else {
            localCache.setDestinationDisplayAddress(localCache.getWorkAddress());
            localCache.setDestinationAddress(localCache.getWorkAddress());
            localCache.setDestinationLatLng(new LatLng(localCache.getWorkLatitude(), localCache.getWorkLongitude()));
        }
        finishWithResult(1);

    }

    /**
     * Shows only one dialog at a time; while one is showing, a second tap does nothing. On save,
     * the label shows the new address, which also stops the click handler from treating the place
     * as unsaved.
     */
    private void showAddLocationDialog(final boolean isHome) {
        hideKeyboard();
        if (addLocationDialog == null || !addLocationDialog.isShowing()) {
            addLocationDialog = new AddLocationDialog(DestinationSelectionActivity.this, isHome) {
                @Override
                public void onAddressSaved(String address) {
                    if (isHome) {
                        tvHomeAddress.setText(address);
                    } else {
                        tvWorkAddress.setText(address);
                    }
                    dismissAddDialog();
                }
            };
            addLocationDialog.show();
        }
    }

    /**
     * Handles the request 92 reply. The parsed map must hold formatted_address, lat and lng, or
     * the resulting NullPointerException is caught and logged. A non-empty address refreshes the
     * city, country and district and is staged for finishWithLocation; an empty one shows a toast.
     * The country code comes from preferences, not from the reply.
     */
    private void handleDestinationGeocode(final String response) {
        try {
            HashMap<String, Object> mapDestination;
            mapDestination = ResponseParser.parseReverseGeocode(response);
            if (mapDestination != null) {
                String formatedAddress = mapDestination.get("formatted_address").toString();
                LatLng pickupDropLatLng = new LatLng(Double.parseDouble(mapDestination.get("lat").toString()), Double
                        .parseDouble(mapDestination.get("lng")
                                .toString()));
                if (!formatedAddress.isEmpty()) {
                    cityName = String.valueOf(mapDestination.get("locality"));
                    countryName = String.valueOf(mapDestination.get("country"));
                    districtName = String.valueOf(mapDestination.get("administrative_area_level_1"));
                    storeCountryAndCity(cityName, countryName, districtName);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(formatedAddress)) {
                        tempDestination = formatedAddress;
                        destinationFeatureName = formatedAddress;
                        tvDestinationAddress.setText(formatedAddress);
                    } else {
                        tempDestination = "";
                        destinationFeatureName = "";
                    }
                    LocationStore.getInstance().setCountryCode(preferenceManager.getCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", DestinationSelectionActivity.this);
                }
            }

        } catch (RuntimeException e) {
            AppLogger.logError("MapFragment", e);
        }
    }

    /**
     * Handles the request 54 reply from a forward search for either the pickup or the destination,
     * told apart by pickupSearchPending. Any runtime error, such as a missing key, is dropped
     * silently.
     */
    private void handleDestinationResult(String response) {
        AppUtils.removeProgressView();
        HashMap<String, Object> map = ResponseParser.parseForwardGeocode(response);
        if (map != null) {
            try {
                LatLng dropLatLng = new LatLng(Double.parseDouble(map.get("lat").toString()), Double.parseDouble(map.get("lng")
                        .toString()));
                LocationStore.getInstance().setCountryCode(map.get("country_code").toString());
                if (pickupSearchPending) {
                    pickupSearchPending = false;
                    localCache.setPickupLatLng(dropLatLng);
                    // A missing key gives the text null, which is not empty, so
                    // administrative_area_level_2 is used only when level 1 holds an empty string.
                    String tempCityName = String.valueOf(map.get("locality")), tempCountryName = String.valueOf(map.get("country")),
                            tempDistrictName = String.valueOf(map.get("administrative_area_level_1"));
                    storeCountryAndCity(tempCityName,
                            tempCountryName,
                            TextUtils.isEmpty(tempDistrictName) ? String.valueOf(map.get("administrative_area_level_2")) : tempDistrictName);
                    // The pickup path finishes only when the destination has text and
                    // destinationLatLng is set, either by a drag or by an earlier destination
                    // reply.
                    if (!TextUtils.isEmpty(acDestinationLoc.getText().toString().trim()) && destinationLatLng != null) {
                        finishWithResult(1);
                    }
                } else {
                    destinationLatLng = dropLatLng;
                    localCache.setDestinationLatLng(dropLatLng);
                    // If pickup text is present, the destination is saved when saving is on and
                    // the screen finishes. Otherwise the cached pickup address is forward
                    // geocoded.
                    if (!TextUtils.isEmpty(acPickupLoc.getText().toString().trim()) && destinationLatLng != null) {
                        if (preferenceManager.isLocationSavingEnabled()) {
                            String formatedAddress = map.get("formatted_address").toString();
                            String locality = String.valueOf(map.get("locality"));
                            String country = String.valueOf(map.get("country"));
                            saveLocation(acDestinationLoc.getText().toString().split(",")[0],
                                    formatedAddress,
                                    dropLatLng.latitude, dropLatLng.longitude, country, locality);
                        }
                        if (btnDone.getVisibility() == View.GONE) {
                            isFinishWithBooking = true;
                        } else {
                            isFinishWithBooking = false;
                        }
                        finishWithResult(1);

                    } else {
                        // execute() uses the serial executor, unlike the reverse lookups, which
                        // are started on the thread pool.
                        new ForwardGeocodePickupTask().execute(localCache.getPickupAddress());
                    }
                }
            } catch (RuntimeException e) {

            }
        }
    }

    /**
     * Handles the request 104 reply; stop1SearchPending picks stop 1, otherwise stop 2. The result
     * is set before saving, and both happen only when that stop's field has text.
     */
    private void handleStopResult(String response) {
        AppUtils.removeProgressView();
        HashMap<String, Object> mapresult = ResponseParser.parseForwardGeocode(response);
        if (mapresult != null) {
            LatLng dropLatLng = new LatLng(Double.parseDouble(mapresult.get("lat").toString()), Double.parseDouble(mapresult.get("lng")
                    .toString()));
            LocationStore.getInstance().setCountryCode(mapresult.get("country_code").toString());
            AppLogger.logDebug("AUTO_Stop_1", "" + mapresult);
            String formatedAddress = mapresult.get("formatted_address").toString();
            String tempCityName = String.valueOf(mapresult.get("locality")), tempCountryName = String.valueOf(mapresult.get("country")),
                    tempDistrictName = String.valueOf(mapresult.get("administrative_area_level_1"));
            if (stop1SearchPending) {
                stop1SearchPending = false;
                destinationLatLng1 = dropLatLng;
                localCache.setStop1LatLng(dropLatLng);

                storeCountryAndCity(tempCityName,
                        tempCountryName,
                        TextUtils.isEmpty(tempDistrictName) ? String.valueOf(mapresult.get("administrative_area_level_2")) : tempDistrictName);
                if (!TextUtils.isEmpty(acDestLoc1.getText().toString().trim()) && destinationLatLng1 != null) {
                    finishWithResult(1);
                    if (preferenceManager.isLocationSavingEnabled()) {
                        saveLocation(acDestLoc1.getText().toString().split(",")[0]
                                , formatedAddress, dropLatLng.latitude, dropLatLng.longitude,
                                tempCountryName, tempCityName);
                    }
                }
            } else {
                AppLogger.logDebug("MapFragment", "dest=" + dropLatLng.latitude + "," + dropLatLng.longitude);
                destinationLatLng2 = dropLatLng;
                localCache.setStop2LatLng(dropLatLng);

                if (!TextUtils.isEmpty(acDestLoc2.getText().toString().trim()) && destinationLatLng2 != null) {
                    finishWithResult(1);
                    if (preferenceManager.isLocationSavingEnabled()) {
                        saveLocation(acDestLoc2.getText().toString().split(",")[0]
                                , formatedAddress, dropLatLng.latitude, dropLatLng.longitude,
                                tempCountryName, tempCityName);
                    }
                }

            }

        }
    }

    /**
     * Handles the request 91 reply with the same checks as the destination handler. With
     * isPickupFrameLocation set, the address goes straight into the field and localCache;
     * otherwise it is staged in tempPickup with fresh names.
     */
    private void handlePickupGeocode(String response) {
        try {

            HashMap<String, Object> mapPickup;
            mapPickup = ResponseParser.parseReverseGeocode(response);
            if (mapPickup != null) {
                String formatedAddress = mapPickup.get("formatted_address").toString();
                LatLng pickupDropLatLng = new LatLng(Double.parseDouble(mapPickup.get("lat").toString()), Double
                        .parseDouble(mapPickup.get("lng")
                                .toString()));
                if (!formatedAddress.isEmpty()) {
                    cityName = String.valueOf(mapPickup.get("locality"));
                    countryName = String.valueOf(mapPickup.get("country"));
                    districtName = String.valueOf(mapPickup.get("administrative_area_level_1"));
                    storeCountryAndCity(cityName, countryName, districtName);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(formatedAddress)) {
                        if (isPickupFrameLocation) {
                            acPickupLoc.setText(AppUtils.trimAddress(formatedAddress));

                            setPickupText(formatedAddress);
                            isPickupFrameLocation = false;
                        } else {
                            tempPickup = formatedAddress;
                            tvPickupAddress.setText(tempPickup);
                            districtName = String.valueOf(mapPickup.get("administrative_area_level_1"));
                            countryName = String.valueOf(mapPickup.get("country"));
                            cityName = String.valueOf(mapPickup.get("locality"));
                        }
                    }
                    LocationStore.getInstance().setCountryCode(preferenceManager.getCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", DestinationSelectionActivity.this);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logError("MapFragment", e);
        }
    }

    /**
     * Handles the request 102 reply: stages stop 1 and its label for finishWithLocation, and
     * refreshes the stored names.
     */
    private void handleStop1Geocode(String response) {
        try {

            HashMap<String, Object> mapStop1;
            mapStop1 = ResponseParser.parseReverseGeocode(response);
            if (mapStop1 != null) {
                String formatedAddress = mapStop1.get("formatted_address").toString();
                LatLng pickupDropLatLng = new LatLng(Double.parseDouble(mapStop1.get("lat").toString()), Double
                        .parseDouble(mapStop1.get("lng")
                                .toString()));
                if (!formatedAddress.isEmpty()) {
                    cityName = String.valueOf(mapStop1.get("locality"));
                    countryName = String.valueOf(mapStop1.get("country"));
                    districtName = String.valueOf(mapStop1.get("administrative_area_level_1"));
                    storeCountryAndCity(cityName, countryName, districtName);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(formatedAddress)) {
                        tempStop1 = formatedAddress;
                        tvDestLoc1.setText(tempStop1);

                    } else {
                        tempStop1 = "";
                    }
                    LocationStore.getInstance().setCountryCode(preferenceManager.getCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", DestinationSelectionActivity.this);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logError("MapFragment", e);
        }
    }

    /**
     * Handles the request 103 reply: stages stop 2 and its label for finishWithLocation, and
     * refreshes the stored names.
     */
    private void handleStop2Geocode(String response) {
        try {

            HashMap<String, Object> mapStop2;
            mapStop2 = ResponseParser.parseReverseGeocode(response);
            if (mapStop2 != null) {
                String formatedAddress = mapStop2.get("formatted_address").toString();
                LatLng pickupDropLatLng = new LatLng(Double.parseDouble(mapStop2.get("lat").toString()), Double
                        .parseDouble(mapStop2.get("lng")
                                .toString()));
                if (!formatedAddress.isEmpty()) {
                    cityName = String.valueOf(mapStop2.get("locality"));
                    countryName = String.valueOf(mapStop2.get("country"));
                    districtName = String.valueOf(mapStop2.get("administrative_area_level_1"));
                    storeCountryAndCity(cityName, countryName, districtName);
                    AppUtils.removeProgressView();
                    if (!TextUtils.isEmpty(formatedAddress)) {
                        tempStop2 = formatedAddress;
                        tvDestLoc2.setText(tempStop2);
                    } else {
                        tempStop2 = "";
                    }
                    LocationStore.getInstance().setCountryCode(preferenceManager.getCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", DestinationSelectionActivity.this);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logError("MapFragment", e);
        }
    }

    /**
     * Derives the names from a platform Address with the same fallback chain as the pickup task.
     * finishWithLocation later passes them to storeCountryAndCity. A null address changes nothing.
     */
    private void applyAddressDetails(Address address) {
        if (address != null) {
            AppLogger.logDebug("VALID_ADDRESS", address.toString());
            districtName = address.getSubAdminArea();
            countryName = address.getCountryName();
            if (address.getLocality() != null) {
                cityName = address.getLocality();
            } else if (address.getSubAdminArea() != null) {
                cityName = address.getSubAdminArea();
            } else if (address.getAdminArea() != null) {
                cityName = address.getAdminArea();
            } else {
                cityName = countryName;
            }
            if (districtName == null) {
                districtName = address.getAdminArea();
            }
            AppLogger.logDebug("MapFragment", "countryName= " + countryName);
            AppLogger.logDebug("MapFragment", "cityName= " + cityName);
        }
    }

    /**
     * Clears the reference so the next tap builds a new dialog.
     */
    private void dismissAddDialog() {
        if (addLocationDialog != null && addLocationDialog.isShowing()) {
            addLocationDialog.dismiss();
            addLocationDialog = null;
        }
    }

    /**
     * addressQuery must already be URL-encoded, and the callers pass AppUtils.urlEncode output.
     * The reply arrives as request 54 while a progress view is shown.
     */
    private void searchDestinationFallback(String addressQuery) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + addressQuery + "&key=" + preferenceManager.getGoogleApiKey();
        new ApiRequest2(this, url, null, 54, this, "GET");
        AppUtils.showProgressView(this, "", false, null);
    }

    /**
     * The same web search for stops, answered as request 104. stop1SearchPending decides which
     * stop slot the reply fills.
     */
    private void searchStopFallback(String addressQuery) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + addressQuery + "&key=" + preferenceManager.getGoogleApiKey();
        new ApiRequest2(this, url, null, 104, this, "GET");
        AppUtils.showProgressView(this, "", false, null);
    }
}
