package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.Place of Google's Places SDK (not
 * served here): a place's details. Only the fields asked for in the request are filled; the others
 * read null, as in the SDK.
 */

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    /** The place fields a request can ask for (those the app and the stand-in use). */
    public enum Field {
        ADDRESS,
        ID,
        LAT_LNG,
        NAME
    }

    public abstract String getId();

    public abstract String getName();

    public abstract LatLng getLatLng();

    public abstract String getAddress();

    @Override
    public String toString() {
        return "Place{id=" + getId() + ", name=" + getName() + ", latLng=" + getLatLng()
                + ", address=" + getAddress() + "}";
    }
}
