package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.Place of Google's Places SDK (not
 * served here): only the place fields a request names.
 */

public abstract class Place {

    /** The place fields a request can ask for (those the app names). */
    public enum Field {
        ID,
        LAT_LNG,
        NAME
    }
}
