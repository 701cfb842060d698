package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.RectangularBounds of Google's Places
 * SDK (not served here): a latitude/longitude rectangle, usable as a location bias.
 */

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds implements LocationBias {

    private final LatLngBounds bounds;

    private RectangularBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /** Southwest and northeast corners; a southwest north of the northeast is refused (LatLngBounds). */
    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(new LatLngBounds(southwest, northeast));
    }

    public static RectangularBounds newInstance(LatLngBounds bounds) {
        if (bounds == null) {
            throw new NullPointerException("bounds must not be null");
        }
        return new RectangularBounds(bounds);
    }

    public LatLng getSouthwest() {
        return bounds.southwest;
    }

    public LatLng getNortheast() {
        return bounds.northeast;
    }

    /** Stand-in helper for the look-ups: whether the point lies in the rectangle. */
    public boolean contains(LatLng point) {
        return bounds.contains(point);
    }

    /** Stand-in helper for the look-ups: the rectangle's centre. */
    public LatLng getCenter() {
        return bounds.getCenter();
    }

    @Override
    public String toString() {
        return "RectangularBounds{southwest=" + bounds.southwest + ", northeast=" + bounds.northeast + "}";
    }
}
