/*
 * Answers autocomplete in this process from the place table and returns an already completed Task,
 * whereas the SDK sends the request over the network and its Task completes later.
 */
package com.google.android.libraries.places.internal;

/*
 * Part of the stand-in for Google's Places SDK (not served here): the PlacesClient that
 * Places.createClient returns. Autocomplete matches the typed words against the names and addresses
 * of the place table (PlaceTable), keeps only the requested countries, puts places inside / nearest
 * to the location bias first, and answers at most five predictions, as the SDK does. Answers come back as completed play-services Tasks, so the
 * listeners the app adds run on the main thread.
 */

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class StandInPlacesClient implements PlacesClient {

    /** The SDK answers at most five predictions. */
    static final int MAX_PREDICTIONS = 5;

    /**
     * Kept but never read: the SDK sends the key with each request, and a rejected key fails the
     * Task there, which cannot happen here.
     */
    private final String apiKey;

    public StandInPlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        if (request == null) {
            throw new NullPointerException("request must not be null");
        }
        try {
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predict(request)));
        } catch (RuntimeException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
        }
    }

    // ---- autocomplete ----------------------------------------------------------------------------

    private static List<AutocompletePrediction> predict(FindAutocompletePredictionsRequest request) {
        List<String> words = words(request.getQuery());
        List<AutocompletePrediction> out = new ArrayList<>();
        if (words.isEmpty()) {
            return out;
        }
        Set<String> countries = new HashSet<>();
        for (String c : request.getCountries()) {
            if (c != null && !c.trim().isEmpty()) {
                countries.add(c.trim().toUpperCase(Locale.ROOT));
            }
        }
        RectangularBounds bias = bounds(request.getLocationBias());
        String text = request.getQuery().trim().toLowerCase(Locale.ROOT);

        List<PlaceTable.Entry> found = new ArrayList<>();
        for (PlaceTable.Entry e : PlaceTable.all()) {
            if (!countries.isEmpty() && !countries.contains(e.countryCode.toUpperCase(Locale.ROOT))) {
                continue;
            }
            // Matching is by word prefix only; the SDK's server-side search is not bound to this
            // rule, so its matches can differ from these.
            if (matchesAll(words, e.name + " " + e.secondary())) {
                found.add(e);
            }
        }
        // This fixed order (inside the bias first, then names that begin with the query, then
        // nearest the bias centre) stands in for the SDK's server ranking, which need not follow
        // it.
        Comparator<PlaceTable.Entry> order = Comparator.comparingInt(
                e -> e.name.toLowerCase(Locale.ROOT).startsWith(text) ? 0 : 1);
        if (bias != null) {
            LatLng centre = bias.getCenter();
            order = Comparator.<PlaceTable.Entry>comparingInt(e -> bias.contains(e.latLng) ? 0 : 1)
                    .thenComparing(order)
                    .thenComparingDouble(e -> km(centre, e.latLng));
        }
        found.sort(order);
        for (PlaceTable.Entry e : found) {
            if (out.size() == MAX_PREDICTIONS) {
                break;
            }
            out.add(new Prediction(e, words));
        }
        return out;
    }

    private static RectangularBounds bounds(Object area) {
        return area instanceof RectangularBounds ? (RectangularBounds) area : null;
    }

    /** The query's words, lower case; letters and digits only. */
    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    /** Every query word begins some word of the text. */
    private static boolean matchesAll(List<String> query, String text) {
        List<String> hay = words(text);
        for (String q : query) {
            boolean hit = false;
            for (String h : hay) {
                if (h.startsWith(q)) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static double km(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A suggestion for one table place; the style goes on each word's part that a query word begins. */
    private static final class Prediction extends AutocompletePrediction {
        private final PlaceTable.Entry place;
        private final List<String> query;

        Prediction(PlaceTable.Entry place, List<String> query) {
            this.place = place;
            this.query = query;
        }

        @Override
        public String getPlaceId() {
            return place.id;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return styled(place.name, matchStyle);
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return styled(place.secondary(), matchStyle);
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return styled(place.name + ", " + place.secondary(), matchStyle);
        }

        private CharSequence styled(String text, CharacterStyle style) {
            SpannableString s = new SpannableString(text);
            if (style == null) {
                return s;
            }
            String lower = text.toLowerCase(Locale.ROOT);
            int i = 0;
            while (i < lower.length()) {
                if (!Character.isLetterOrDigit(lower.charAt(i))) {
                    i++;
                    continue;
                }
                int end = i;
                while (end < lower.length() && Character.isLetterOrDigit(lower.charAt(end))) {
                    end++;
                }
                String word = lower.substring(i, end);
                int longest = 0;
                for (String q : query) {
                    if (word.startsWith(q)) {
                        longest = Math.max(longest, q.length());
                    }
                }
                if (longest > 0) {
                    s.setSpan(CharacterStyle.wrap(style), i, i + longest, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i = end;
            }
            return s;
        }
    }
}
