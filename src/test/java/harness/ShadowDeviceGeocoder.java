/*
 * Answers Geocoder calls in Robolectric tests from the in-memory place table Places.DATA. A
 * reverse look-up scans every place for the nearest by great-circle distance and builds at most
 * one Address: the place itself within NEAR_KM, or only its district within FAR_KM. A name look-up
 * keeps places whose joined name, vicinity, city and country text contains every query word, puts
 * name-prefix matches first and caps the count. The bounding-box and listener variants are built
 * on these two, and both scans hold the monitor of Places.DATA while they read it.
 */
package harness;

import android.location.Address;
import android.location.Geocoder;

import backend.Places;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * What the device's geocoding backend would do, here: real look-ups over the stand-in's place
 * table (backend.Places.DATA, the same places the geocoding JSON stand-in answers from). A point
 * gets the nearest place when within 300 m, else that place's district; nothing farther than 30 km
 * from any known place. A name gets the places whose name, district, city or country hold every
 * word. Register with @Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class}).
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    /**
     * Kilometres: up to 0.3 (300 m) the point counts as at the place; beyond 30 the look-up finds
     * nothing.
     */
    private static final double NEAR_KM = 0.3, FAR_KM = 30;

    @RealObject
    private Geocoder geocoder;

    @Implementation
    protected static boolean isPresent() {
        // Always true, so app code that checks for a geocoder before using it goes on to call it.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Places.Place nearest = null;
        double best = Double.MAX_VALUE;
        synchronized (Places.DATA) {
            for (Places.Place p : Places.DATA) {
                double d = km(latitude, longitude, p.lat, p.lng);
                // The comparison is strict, so on a tie the place earlier in the table wins.
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
        }
        List<Address> out = new ArrayList<>();
        // An empty table leaves nearest null, and a maxResults of 0 or less gives an empty list; a
        // point 0.5 km from its nearest place passes (0.5 <= 30) but gets the district address,
        // because 0.5 > 0.3.
        if (nearest != null && best <= FAR_KM && maxResults > 0) {
            // The Address carries the queried coordinates, not the place's own.
            out.add(address(nearest, best <= NEAR_KM, latitude, longitude));
        }
        return out;
    }

    @Implementation(minSdk = 33)
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called on the calling thread before this method returns.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // Lowercases the name and splits it on runs of spaces or commas, e.g. "Main St, Town"
        // gives main, st and town; a null name gives no words.
        String[] words = name == null ? new String[0] : name.toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<Places.Place> found = new ArrayList<>();
        synchronized (Places.DATA) {
            for (Places.Place p : Places.DATA) {
                String hay = (p.name + " " + p.vicinity + " " + p.city + " " + p.country).toLowerCase(Locale.ROOT);
                // With no words, no place matches, so a null name gives an empty list.
                boolean all = words.length > 0;
                for (String w : words) {
                    // A substring test: "st" also matches a place whose text has "street" or
                    // "west"; empty words from a leading separator are skipped.
                    if (!w.isEmpty() && !hay.contains(w)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    found.add(p);
                }
            }
        }
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
        // Sorting is stable, so table order holds within each group; the prefix test uses the
        // whole trimmed query, not single words.
        found.sort(Comparator.comparing(p -> p.name.toLowerCase(Locale.ROOT).startsWith(lower) ? 0 : 1));
        List<Address> out = new ArrayList<>();
        for (Places.Place p : found) {
            if (out.size() >= maxResults) {
                break;
            }
            // Name matches are placed at the place's own coordinates and use its full address
            // line.
            out.add(address(p, true, p.lat, p.lng));
        }
        return out;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        List<Address> out = new ArrayList<>();
        // Fetches every match first and caps after the box filter; a box whose lower-left
        // longitude exceeds its upper-right matches nothing.
        for (Address a : getFromLocationName(name, Integer.MAX_VALUE)) {
            if (out.size() < maxResults && a.getLatitude() >= lowerLeftLatitude && a.getLatitude() <= upperRightLatitude
                    && a.getLongitude() >= lowerLeftLongitude && a.getLongitude() <= upperRightLongitude) {
                out.add(a);
            }
        }
        return out;
    }

    @Implementation(minSdk = 33)
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    private static Address address(Places.Place p, boolean atPlace, double lat, double lng) {
        Address a = new Address(Locale.US);
        String line = atPlace ? p.formatted() : p.vicinity + ", " + p.city + ", " + p.country;
        a.setAddressLine(0, line);
        a.setFeatureName(atPlace ? p.name : p.vicinity);
        a.setSubLocality(p.vicinity);
        a.setLocality(p.city);
        a.setAdminArea(p.city);
        a.setCountryName(p.country);
        a.setCountryCode(p.iso2);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine distance on a sphere of radius 6371 km; 0.001 degree of latitude gives about
        // 0.111 km, which is within NEAR_KM.
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
