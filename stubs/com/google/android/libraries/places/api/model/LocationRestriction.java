package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.LocationRestriction of Google's Places
 * SDK (not served here): the area autocomplete results must lie in (RectangularBounds).
 */
public interface LocationRestriction {
}
