package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position for the screens, on the platform LocationManager (GPS and network
 * providers). connect() reports onConnected to the listener; startLocationUpdates() sends every new
 * fix to onLocationChanged (and to the LocationUpdateCallback when one was given) until
 * stopLocationUpdates() or disconnect(). checkLocationSettings() answers at once when a provider is
 * on, otherwise opens the system location settings for the result code given.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    /** Fixes are asked for every 5 s, whatever the distance moved. */
    private static final long UPDATE_INTERVAL_MS = 5000L;

    /** Connection events and new fixes, in the GoogleApiClient style the screens implement. */
    public interface LocationConnectionListener {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult connectionResult);

        void onLocationChanged(Location location);
    }

    /** The same events under the name the destination screen uses. */
    public interface LocationUpdateListener extends LocationConnectionListener {
    }

    /** Gets each new fix, for a screen that only follows the position (the trip screen). */
    public interface LocationUpdateCallback {
        void onLocationUpdate(Location location);
    }

    /** Told when location settings are off and the settings screen could not be opened. */
    public interface Callback {
        void onComplete();
    }

    /** Told when location settings are off and the settings screen could not be opened. */
    public interface FailureCallback {
        void onFailure();
    }

    /** Told when location settings are off and the settings screen could not be opened. */
    public interface LocationCallback extends FailureCallback {
    }

    /** Told when location settings are off and the settings screen could not be opened. */
    public interface PermissionDeniedListener {
        void onPermissionDenied();
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationConnectionListener listener;
    private LocationUpdateCallback updateCallback;
    private Location lastLocation;
    private boolean connected;
    private boolean updating;
    /** Set by the screens while the settings prompt is up, so a second prompt is not stacked. */
    private boolean settingsDialogShown;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Activity activity) {
        this.activity = activity;
        setupLocationClient();
    }

    /** A helper whose fixes also go to the trip screen's callback. */
    public LocationHelper(Activity activity, LocationUpdateCallback callback) {
        this(activity);
        this.updateCallback = callback;
    }

    // ---- listeners ----

    public void setLocationConnectionListener(LocationConnectionListener listener) {
        this.listener = listener;
    }

    public void setLocationListener(LocationConnectionListener listener) {
        setLocationConnectionListener(listener);
    }

    public void setConnectionListener(LocationConnectionListener listener) {
        setLocationConnectionListener(listener);
    }

    public void setLocationUpdateListener(LocationUpdateListener listener) {
        setLocationConnectionListener(listener);
    }

    // ---- connection ----

    /** Gets the system location service; done by the constructor and again after a permission grant. */
    public void setupLocationClient() {
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Connects, then tells the listener onConnected on the main thread (once per connect). */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected || listener == null) {
                    return;
                }
                if (locationManager == null) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                } else {
                    listener.onConnected(null);
                }
            }
        });
    }

    public void connectLocationClient() {
        connect();
    }

    /** Stops the updates and disconnects; a later connect() reports onConnected again. */
    public void disconnect() {
        stopLocationUpdates();
        connected = false;
    }

    // ---- updates ----

    /** Starts fixes from every enabled provider; needs a location permission, else does nothing. */
    public void startLocationUpdates() {
        // As with the play-services client: a helper not yet connected connects first (onConnected follows).
        connect();
        if (locationManager == null || updating || !hasPermission()) {
            return;
        }
        // Each provider is tried on its own, so one refused (GPS with coarse permission alone on
        // older platforms) still leaves the others registered.
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, platformListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                AppLogger.logException(TAG, e);
            }
        }
        updating = true;
    }

    public void startLocationUpdate() {
        startLocationUpdates();
    }

    public void stopLocationUpdates() {
        if (locationManager != null && updating) {
            locationManager.removeUpdates(platformListener);
        }
        updating = false;
    }

    public void stopLocationUpdate() {
        stopLocationUpdates();
    }

    /** The newest fix: the last one delivered, or the providers' last known one; null if none. */
    public Location getLastLocation() {
        Location best = lastLocation;
        if (locationManager != null && hasPermission()) {
            for (String provider : locationManager.getAllProviders()) {
                try {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                } catch (SecurityException e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }
        return best;
    }

    /** Hands the newest fix (null if none) to the listener on the main thread. */
    public void getLastLocation(Activity activity, final OnSuccessListener<Location> onSuccess) {
        final Location location = getLastLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess.onSuccess(location);
            }
        });
    }

    // ---- settings ----

    /**
     * With a provider on, onSuccess is told at once. Otherwise the system location settings open
     * for requestCode (the answer comes to the activity's onActivityResult); when they cannot
     * open, onFailure is told.
     */
    public void checkLocationSettings(Activity activity, int requestCode, OnSuccessListener onSuccess, Callback onFailure) {
        if (openSettingsIfOff(activity, requestCode, onSuccess) && onFailure != null) {
            onFailure.onComplete();
        }
    }

    public void checkLocationSettings(Activity activity, int requestCode, OnSuccessListener onSuccess, FailureCallback onFailure) {
        if (openSettingsIfOff(activity, requestCode, onSuccess) && onFailure != null) {
            onFailure.onFailure();
        }
    }

    public void checkLocationSettings(Activity activity, int requestCode, OnSuccessListener onSuccess, PermissionDeniedListener onFailure) {
        if (openSettingsIfOff(activity, requestCode, onSuccess) && onFailure != null) {
            onFailure.onPermissionDenied();
        }
    }

    public void requestLocation(Activity activity, int requestCode, OnSuccessListener onSuccess, LocationCallback onFailure) {
        checkLocationSettings(activity, requestCode, onSuccess, (FailureCallback) onFailure);
    }

    public boolean isSettingsDialogShown() {
        return settingsDialogShown;
    }

    public void setSettingsDialogShown(boolean shown) {
        settingsDialogShown = shown;
    }

    public boolean isResolving() {
        return settingsDialogShown;
    }

    public void setResolving(boolean resolving) {
        settingsDialogShown = resolving;
    }

    // ---- internals ----

    /** Returns true when the settings are off and could not be opened (the failure case). */
    @SuppressWarnings("unchecked")
    private boolean openSettingsIfOff(Activity activity, int requestCode, OnSuccessListener onSuccess) {
        if (isLocationOn()) {
            if (onSuccess != null) {
                onSuccess.onSuccess(null);
            }
            return false;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
            return false;
        } catch (ActivityNotFoundException e) {
            AppLogger.logException(TAG, e);
            return true;
        }
    }

    private boolean isLocationOn() {
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                list.add(provider);
            }
        }
        return list;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(Location location) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        if (updateCallback != null) {
            updateCallback.onLocationUpdate(location);
        }
    }
}
