package com.google.android.libraries.places.api.model;

/*
 * Stand-in for com.google.android.libraries.places.api.model.AutocompleteSessionToken of Google's
 * Places SDK (not served here): an opaque token grouping one user's autocomplete requests.
 */

import java.util.UUID;

public final class AutocompleteSessionToken {

    private final String token;

    private AutocompleteSessionToken(String token) {
        this.token = token;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AutocompleteSessionToken && ((AutocompleteSessionToken) o).token.equals(token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return token;
    }
}
