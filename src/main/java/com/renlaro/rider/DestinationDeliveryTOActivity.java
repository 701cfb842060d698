/*
 * Lets the rider pick a delivery destination from a places autocomplete and returns it to the
 * caller. The picked row's text is first looked up in the adapter for a "lat,lng" string. Only
 * when that is empty does the platform Geocoder run on a one-shot background thread, with its
 * result posted back to the main thread. Both paths end in setDeliveryAddress, which writes
 * localCache and finishes. If nothing is found, a toast is shown and the screen stays open.
 */
package com.renlaro.rider;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapters2.PlacesAutocompleteAdapter;
import app.util.AppLogger;
import app.util.AppUtils;
import com.renlaro.rider.components.MyFontAutocompleteView;

/**
 * Where a delivery goes, opened by the map for result 1004. The rider searches the place with the
 * same autocomplete as the destination screen; the pick becomes the address the services deliver
 * to, the pickup in localCache, which the map shows on result 1.
 */
public class DestinationDeliveryTOActivity extends BaseActivity {

    private MyFontAutocompleteView destinationInput;
    /**
     * Kept as a field because onPlacePicked asks it for the coordinates of the row text the rider
     * chose.
     */
    private PlacesAutocompleteAdapter placesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_delivery_to);
        // The autocomplete reads its results by these flags, as on the destination screen.
        if (preferenceManager.getAutocompleteType() == 1) {
            AppUtils.isProcessing = true;
        } else if (preferenceManager.getAutocompleteType() == 2) {
            AppUtils.defaultFlag = true;
        }
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_where_to_deliver));
        destinationInput = findViewById(R.id.acDeliveryDestination);
        placesAdapter = new PlacesAutocompleteAdapter(this);
        destinationInput.setAdapter(placesAdapter);
        // By the time this listener runs, the autocomplete view has already replaced its text with
        // the chosen suggestion, so the row's text is read back from the input.
        destinationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPlacePicked(destinationInput.getText().toString());
            }
        });
    }

    /** Coordinates come from the autocomplete row ("lat,lng") or else from the Geocoder. */
    private void onPlacePicked(final String address) {
        // TextUtils.isEmpty treats both null and "" as empty, and either one sends the lookup to
        // the Geocoder fallback below.
        String latLng = placesAdapter.getLatLng(address);
        if (!TextUtils.isEmpty(latLng)) {
            // Example: "9.03,38.74" splits into latitude 9.03 and longitude 38.74.
            String[] parts = latLng.split(",");
            setDeliveryAddress(address, new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A fresh single-thread executor is made for each pick; the shutdown call further down
        // frees its thread once this one task ends.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LatLng found = null;
                try {
                    // Geocoder lookups block on I/O, which is why this runs off the main thread;
                    // at most one match is asked for.
                    List<Address> addresses = new Geocoder(DestinationDeliveryTOActivity.this, Locale.getDefault())
                            .getFromLocationName(address, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        found = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    }
                } catch (IOException e) {
                    AppLogger.logException("DestinationDeliveryTOActivity", e);
                }
                final LatLng result = found;
                // Setting the result, finishing and showing toasts belong on the main thread, so
                // the outcome is posted back through the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setDeliveryAddress(address, result);
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.text_no_location_found), DestinationDeliveryTOActivity.this);
                        }
                    }
                });
            }
        });
        // shutdown does not cancel the task already submitted; it only refuses new ones.
        executor.shutdown();
    }

    /**
     * Stores the full address, its trimmed display form and the coordinates, then closes with
     * result code 1.
     */
    private void setDeliveryAddress(String address, LatLng latLng) {
        localCache.setPickupAddress(address);
        localCache.setPickupDisplayAddress(AppUtils.trimAddress(address));
        localCache.setPickupLatLng(latLng);
        // The result carries no intent data, so the caller can only learn the place from
        // localCache; these writes must come before finish.
        setResult(1);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so this screen gets admin-approval and connectivity callbacks
        // while it is in front.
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
        // Set after super.onBackPressed so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        // Location turned off shows the map dialog; turning it back on dismisses it.
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Losing the network shows the settings dialog until connectivity returns.
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Retry from the admin alert shows that alert again after a reset.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        // Cancelling from the admin alert returns to the drawer screen.
        switchToDrawer();
    }
}
