/*
 * Exercises the destination screen against a map screen opened through MapScreen, with the map and
 * the geocoder shadowed. A test either types a place on the main map, or opens the destination
 * search, picks or taps something there and hands its result back with returnResult. The
 * destination is then read from the activity's localCache as a LatLng. Settings sent through the
 * host choose which place search answers, and the stored home address and trip stop are read back
 * from the host.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import app.map.MapScreen;
import app.util.LocationDb;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import harness.Host;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Choosing the destination on its own screen: the other searches, recent places, the map pin, home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class DestinationSearchTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        // The map screen is closed first, while the host it talks to is still running.
        MapScreen.close();
        host.close();
    }

    @Test
    public void theCollectionSearchOrElsePlacesFindTheDestination() throws Exception {
        host.call("control_settings", "autocomplete_map_from", 2); // the place collection (793)
        MainDrawerActivity a = MapScreen.open(host, "911000801");
        MapScreen.chooseDestination(a, "Merkato");
        // The fare list reaching two rows marks that the destination was accepted and priced.
        MapScreen.waitFor("the fares", () -> MapScreen.list(a, R.id.rcvMapVehicleType) == 2);
        assertEquals(new LatLng(9.0317, 38.7369), a.localCache.getDestinationLatLng());
        // a place the city's collection does not hold: the search falls back to Places
        Activity d = MapScreen.openDestinationSearch(a);
        MapScreen.pick(d, R.id.acDestinationLocation, "Westlands");
        // returnResult delivers the search screen's result to the map, which stores the new
        // destination.
        MapScreen.returnResult(a, d);
        assertEquals(new LatLng(-1.2676, 36.8108), a.localCache.getDestinationLatLng());
    }

    @Test
    public void withoutPlacesACollectionMissShowsNoEarlierHits() throws Exception {
        // The fallback is switched off here, so a name the collection lacks gets no suggestions.
        host.call("control_settings", "autocomplete_map_from", 2, "autocomplete_switch_to_google", false);
        MainDrawerActivity a = MapScreen.open(host, "911000805");
        Activity d = MapScreen.openDestinationSearch(a);
        AutoCompleteTextView input = d.findViewById(R.id.acDestinationLocation);
        input.requestFocus();
        input.setText("Merkato");
        // The adapter may still be null before the first search answers, hence the null check
        // before counting.
        MapScreen.waitFor("the collection's hit", () -> input.getAdapter() != null && input.getAdapter().getCount() > 0);
        input.setText("Westlands");
        // The earlier hit for the other name must be cleared when the new search finds nothing,
        // not left in the list.
        MapScreen.waitFor("no hit left", () -> input.getAdapter().getCount() == 0);
    }

    @Test
    public void aRecentPlaceOrAPinOnTheMapBecomesTheDestination() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000802");
        // an earlier trip's destination, kept by the app for this account
        new LocationDb(a).insertRecentLocation("9.0359", "38.7521", "Piassa", " Arada", a.preferenceManager.getUserId());
        Activity d = MapScreen.openDestinationSearch(a);
        d.findViewById(R.id.acDestinationLocation).requestFocus();
        assertEquals("Piassa", MapScreen.rows(d, R.id.rvRecentLocations).get(0));
        MapScreen.tapRowView(d, R.id.rvRecentLocations, 0, R.id.llRecents);
        MapScreen.returnResult(a, d);
        assertEquals(new LatLng(9.0359, 38.7521), a.localCache.getDestinationLatLng());
        // the pin: the map is dragged to Edna Mall and the place under it confirmed
        Activity pin = MapScreen.openDestinationSearch(a);
        pin.findViewById(R.id.acDestinationLocation).requestFocus();
        MapScreen.tap(pin, R.id.llSetLocation);
        // Dragging the shadowed map's camera moves the point under the pin, and the shadowed
        // geocoder supplies the address shown for it.
        ShadowMapView.mapOf(pin.findViewById(R.id.destinationMapView)).dragCameraTo(new LatLng(8.9967, 38.7873));
        MapScreen.waitFor("the place under the pin", () -> MapScreen.text(pin, R.id.tvDestinationAddress).startsWith("Edna Mall"));
        MapScreen.tap(pin, R.id.btnConfirmAddress);
        MapScreen.returnResult(a, pin);
        assertEquals(new LatLng(8.9967, 38.7873), a.localCache.getDestinationLatLng());
    }

    @Test
    public void homeIsSavedOnceAndThenTakenWithOneTap() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000803");
        Activity d = MapScreen.openDestinationSearch(a);
        MapScreen.tap(d, R.id.llHome);
        ((EditText) MapScreen.dialogWith("Add home").findViewById(R.id.etAddress)).setText("Sarbet");
        MapScreen.tapInDialog("Save");
        JsonObject me = host.call("control_user", "phone", "911000803", "country_phone_code", "+251");
        // The server keeps the full geocoded address, not just the typed name.
        assertEquals("Sarbet, Nifas Silk-Lafto, Addis Ababa, Ethiopia", me.get("home_address").getAsString());
        // With a home now saved, the same tap takes it at once. Back then closes the screen, and
        // its result is delivered to the map.
        MapScreen.tap(d, R.id.llHome);
        d.onBackPressed();
        MapScreen.returnResult(a, d);
        assertEquals(new LatLng(8.9968, 38.7330), a.localCache.getDestinationLatLng());
    }

    @Test
    public void aStopAddedOnTheWayIsPricedAndBooked() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000804");
        MapScreen.chooseDestination(a, "Bole Int");
        MapScreen.waitFor("the fares", () -> MapScreen.list(a, R.id.rcvMapVehicleType) == 2);
        MapScreen.tap(a, R.id.ivGoDestination); // add a stop
        Activity d = MapScreen.started(a).get();
        MapScreen.tap(d, R.id.ivAddLocation);
        MapScreen.pick(d, R.id.acStop2Location, "Kazanchis");
        MapScreen.tap(d, R.id.btnDone);
        MapScreen.returnResult(a, d);
        // The route counts as going by the stop when the single polyline passes through the stop's
        // point.
        MapScreen.waitFor("the route by the stop", () -> MapScreen.map(a).getPolylines().size() == 1
                && MapScreen.map(a).getPolylines().get(0).getPoints().contains(new LatLng(9.0189, 38.7706)));
        MapScreen.waitFor("the book button", () -> MapScreen.text(a, R.id.btnSelectType).equals("Request Economy"));
        MapScreen.tap(a, R.id.btnSelectType);
        MapScreen.waitFor("the searching sheet", () -> MapScreen.shown(a, R.id.BTNCancelTrip));
        // The trip just requested is found through the user's current trip id, and its stop
        // address is then read.
        String tripId = host.call("control_user", "phone", "911000804", "country_phone_code", "+251").get("current_trip_id").getAsString();
        JsonObject trip = host.call("control_trip", "trip_id", tripId).getAsJsonObject("trip");
        assertEquals("Kazanchis, Kirkos, Addis Ababa", trip.get("stop2_address").getAsString());
    }
}
