/*
 * Forwards system connectivity and location-provider change broadcasts to one static listener,
 * passing the state that AppUtils reads at the moment the broadcast arrives.
 */
package com.renlaro.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import app.util.AppUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean hasConnection);

        void onLocationStateChanged(boolean locationOn);
    }

    /**
     * Static and shared by all instances, so only the most recently set listener gets events;
     * while it is null, broadcasts are dropped.
     */
    public static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (listener != null) {
                    listener.onConnectivityChanged(AppUtils.isInternetConnected(context));
                }
                break;

            case LocationManager.PROVIDERS_CHANGED_ACTION:
                if (listener != null) {
                    listener.onLocationStateChanged(AppUtils.isGpsEnabled(context));
                }
                break;

        }
    }
}
