package com.google.android.libraries.places.internal;

/*
 * Part of the stand-in for Google's Places SDK (not served here): the places it searches. It reads
 * the place table of the backend stand-in (backend.Places.DATA in stubs/backend/Places.java, real
 * places of the served cities) directly, since the SDK stand-in runs in the app's process.
 */

import backend.Places;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlaceTable {

    /** One place of the table, with the id the Places stand-in hands out for it. */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String vicinity;
        public final String city;
        public final String country;
        public final String countryCode;
        public final LatLng latLng;
        public final String address;

        Entry(String name, String vicinity, String city, String country, String countryCode,
              double lat, double lng, String address) {
            this.id = idFor(name);
            this.name = name;
            this.vicinity = vicinity;
            this.city = city;
            this.country = country;
            this.countryCode = countryCode;
            this.latLng = new LatLng(lat, lng);
            this.address = address;
        }

        /** District, city and country: the prediction's secondary text. */
        public String secondary() {
            return vicinity + ", " + city + ", " + country;
        }
    }

    private PlaceTable() {
    }

    /** The same id the backend stand-in's geocoding gives a place ("stand-in:" + name as a slug). */
    static String idFor(String name) {
        return "stand-in:" + name.replaceAll("\\s+", "-").toLowerCase(Locale.ROOT);
    }

    /** Every place of the backend stand-in's table, in its order. */
    public static List<Entry> all() {
        List<Entry> out = new ArrayList<>();
        synchronized (Places.DATA) {
            for (Places.Place p : Places.DATA) {
                out.add(new Entry(p.name, p.vicinity, p.city, p.country, p.iso2, p.lat, p.lng, p.formatted()));
            }
        }
        return out;
    }
}
