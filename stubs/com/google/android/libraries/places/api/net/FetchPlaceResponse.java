package com.google.android.libraries.places.api.net;

/*
 * Stand-in for com.google.android.libraries.places.api.net.FetchPlaceResponse of Google's Places SDK
 * (not served here): the place a FetchPlaceRequest asked for.
 */

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {

    private final Place place;

    private FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public static FetchPlaceResponse newInstance(Place place) {
        return new FetchPlaceResponse(place);
    }

    public Place getPlace() {
        return place;
    }
}
