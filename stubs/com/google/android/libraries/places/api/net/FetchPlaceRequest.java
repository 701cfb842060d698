package com.google.android.libraries.places.api.net;

/*
 * Stand-in for com.google.android.libraries.places.api.net.FetchPlaceRequest of Google's Places SDK
 * (not served here): a place id (as an AutocompletePrediction gives it) and the fields wanted.
 */

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FetchPlaceRequest {

    private final String placeId;
    private final List<Place.Field> placeFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        this.placeId = placeId;
        this.placeFields = Collections.unmodifiableList(new ArrayList<>(placeFields));
    }

    public static FetchPlaceRequest newInstance(String placeId, List<Place.Field> placeFields) {
        if (placeId == null || placeFields == null) {
            throw new NullPointerException("placeId and placeFields must not be null");
        }
        return new FetchPlaceRequest(placeId, placeFields);
    }

    public String getPlaceId() {
        return placeId;
    }

    public List<Place.Field> getPlaceFields() {
        return placeFields;
    }
}
