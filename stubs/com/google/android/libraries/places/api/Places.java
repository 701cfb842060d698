package com.google.android.libraries.places.api;

/*
 * Stand-in for com.google.android.libraries.places.api.Places of Google's Places SDK for Android
 * (not served here). Keeps the API key given to initialize and hands out clients whose look-ups run
 * over the place table of the backend stand-in (stubs/backend/Places.java), in this process.
 */

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.internal.StandInPlacesClient;

public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    /** Sets up Places with the API key; a null or empty key is refused, as the SDK does. */
    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** A client for autocomplete and place details; Places must be initialized first. */
    public static PlacesClient createClient(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        String key = apiKey;
        if (key == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new StandInPlacesClient(key);
    }
}
