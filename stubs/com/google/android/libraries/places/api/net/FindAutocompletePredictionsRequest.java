/*
 * Carries the typed text, an optional location bias, country codes and the session token to the
 * client; the SDK's request also holds fields this one lacks, such as location restriction, origin
 * and type filter.
 */
package com.google.android.libraries.places.api.net;

/*
 * Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest of
 * Google's Places SDK (not served here): the typed text, an optional location bias,
 * optional ISO 3166-1 alpha-2 country codes, and the session token.
 */

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsRequest {

    private final String query;
    private final LocationBias locationBias;
    private final List<String> countries;
    private final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(Builder b) {
        this.query = b.query;
        this.locationBias = b.locationBias;
        this.countries = Collections.unmodifiableList(new ArrayList<>(b.countries));
        this.sessionToken = b.sessionToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public LocationBias getLocationBias() {
        return locationBias;
    }

    public List<String> getCountries() {
        return countries;
    }

    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }

    public static final class Builder {
        private String query;
        private LocationBias locationBias;
        private List<String> countries = new ArrayList<>();
        private AutocompleteSessionToken sessionToken;

        private Builder() {
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /** Null means no bias. */
        public Builder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        /** Two-letter country codes the results must lie in; none means any country. */
        public Builder setCountries(String... countries) {
            this.countries = countries == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(countries));
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
