package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.LocationBias of Google's Places SDK
 * (not served here): the area autocomplete results are biased toward (RectangularBounds).
 */
public interface LocationBias {
}
