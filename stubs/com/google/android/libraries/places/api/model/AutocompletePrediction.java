package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction of Google's
 * Places SDK (not served here): one autocomplete suggestion — the place id and its texts, with the
 * given style put on the parts that match the query (no style when null).
 */

import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction {

    public abstract String getPlaceId();

    /** The place's name. */
    public abstract CharSequence getPrimaryText(CharacterStyle matchStyle);

    /** The rest of the address (district, city, country). */
    public abstract CharSequence getSecondaryText(CharacterStyle matchStyle);

    /** Primary and secondary text together. */
    public abstract CharSequence getFullText(CharacterStyle matchStyle);

    @Override
    public String toString() {
        return "AutocompletePrediction{placeId=" + getPlaceId() + ", fullText=" + getFullText(null) + "}";
    }
}
