/*
 * Robolectric tests that drive the home map through MapScreen helpers against a Host created for
 * each test. One test checks the delivery form's name and phone rules, then confirms that each
 * request in a session lands at the host as a new current trip, and that a ride booked afterwards
 * carries no delivery id. The other test checks that the delivery destination screen's result
 * updates the address shown and the trip request's pickup. Teardown stops the map's timers before
 * the host closes.
 */
package app.map;

import android.app.Dialog;
import android.widget.EditText;

import com.feres.user.R;
import com.google.gson.JsonObject;
import com.renlaro.rider.MainDrawerActivity;

import harness.Host;
import harness.Screens;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A delivery from the map: the delivery types, the receiver's name and phone rules, then the request; where the services deliver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class DeliveryRequestTest {
    // A new host is made for each test, so riders and trips do not carry over between tests.
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        // Done before host.close: the screen's schedules run on their own threads and would
        // otherwise keep calling the host or reach the next test.
        MapScreen.close();
        host.close();
    }

    // Fills both fields, taps send, and idles so the toast and any network reply are processed
    // before the caller asserts.
    private static void send(Dialog d, String name, String phone) throws InterruptedException {
        ((EditText) d.findViewById(R.id.etname)).setText(name);
        ((EditText) d.findViewById(R.id.etnumber)).setText(phone);
        d.findViewById(R.id.btnsend).performClick();
        MapScreen.idle();
    }

    /** The rider's current trip at the stand-in once the map has sent one other than the last (null: none before). */
    private JsonObject newTrip(String phone, String what, String last) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable; the condition
        // stores the trip there when it succeeds.
        JsonObject[] trip = new JsonObject[1];
        MapScreen.waitFor(what, () -> {
            try {
                JsonObject me = host.call("control_user", "phone", phone, "country_phone_code", "+251");
                // The wait continues while the rider has no current trip, or while the current
                // trip is still the one passed as last. Passing the earlier trip's _id is what
                // distinguishes a second request from the first.
                if (!me.has("current_trip_id") || me.get("current_trip_id").isJsonNull()
                        || me.get("current_trip_id").getAsString().equals(last)) {
                    return false;
                }
                trip[0] = host.call("control_trip", "trip_id", me.get("current_trip_id").getAsString()).getAsJsonObject("trip");
                return true;
            } catch (java.io.IOException e) {
                // BooleanSupplier cannot throw IOException, so a failed host call is rethrown as
                // an AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
        return trip[0];
    }

    /** Delivery chosen on the map, a destination, the form sent; returns the form. */
    private Dialog deliver(MainDrawerActivity a, String destination, String name, String phone) throws Exception {
        // Row 3 is Delivery in the services order asserted by HomeMapTest: Taxi, Food, Service:,
        // Delivery, Rewards.
        MapScreen.tapRow(a, R.id.rcvServices, 3); // Delivery (its own screen opens; back on the map it stays chosen)
        MapScreen.chooseDestination(a, destination);
        // The book button's label only turns to "Request..." once the chosen destination has been
        // taken in.
        MapScreen.waitFor("the book button", () -> MapScreen.text(a, R.id.btnSelectType).startsWith("Request"));
        MapScreen.tap(a, R.id.btnSelectType);
        Dialog d = MapScreen.dialogWith(a.getString(R.string.text_send));
        // The three delivery types must be loaded before row 0 can be tapped.
        MapScreen.waitFor("the delivery types", () -> ((androidx.recyclerview.widget.RecyclerView) d.findViewById(R.id.rcvDeliveryType)).getAdapter().getItemCount() == 3);
        Screens.tapRow(d.findViewById(R.id.rcvDeliveryType), 0); // Document
        ((EditText) d.findViewById(R.id.etlocation)).setText("Gate 2, blue door");
        send(d, name, phone);
        return d;
    }

    /** The searching sheet's cancel, with a reason: the map is home again. */
    private static void cancel(MainDrawerActivity a) throws InterruptedException {
        MapScreen.waitFor("the searching sheet", () -> MapScreen.shown(a, R.id.BTNCancelTrip));
        MapScreen.tap(a, R.id.BTNCancelTrip);
        // The reason dialog is found by the text it shows, and its first reason is chosen.
        MapScreen.dialogWith("The driver is taking too long").findViewById(R.id.btnReasonOne).performClick();
        // The "Where to" panel showing means the map is back in its home state, which the next
        // booking starts from.
        MapScreen.waitFor("home again", () -> MapScreen.shown(a, R.id.llWhereToGo));
    }

    @Test
    public void theReceiverMustHaveANameAndANineDigitNumber() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000601");
        Dialog d = deliver(a, "Merkato", "Al", "912345678");
        // A two-letter name is rejected with the name toast before the phone is checked.
        assertEquals("Please enter the recipient's name", ShadowToast.getTextOfLatestToast());
        send(d, "Almaz", "0912345678");
        // A number with a leading 0 gets its own message; an eight-digit number gets the general
        // one; nine digits without the 0 go through.
        assertEquals("Enter the number without the leading 0.", ShadowToast.getTextOfLatestToast());
        send(d, "Almaz", "91234567");
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        send(d, "Almaz", "912345678");
        // last is null, so any current trip satisfies the wait.
        JsonObject trip = newTrip("911000601", "the request", null);
        assertTrue(trip.toString(), trip.get("delivery_id").getAsString().length() > 0);
        assertTrue(trip.toString(), trip.get("destination_address").getAsString().startsWith("Merkato"));
        assertFalse(d.isShowing()); // the form gives way to the searching sheet

        // cancelled, then a second delivery in the same map session reaches the stand-in too
        cancel(a);
        deliver(a, "Ayat", "Almaz", "912345678");
        // Passing the first trip's id makes the wait hold until the second request replaces it.
        trip = newTrip("911000601", "the second request", trip.get("_id").getAsString());
        assertTrue(trip.toString(), trip.get("delivery_id").getAsString().length() > 0);
        assertTrue(trip.toString(), trip.get("destination_address").getAsString().startsWith("Ayat"));

        // and a ride after them
        cancel(a);
        // Row 0 is Taxi; this booking needs no form.
        MapScreen.tapRow(a, R.id.rcvServices, 0); // Taxi
        MapScreen.chooseDestination(a, "Bole Int");
        MapScreen.waitFor("the book button", () -> MapScreen.text(a, R.id.btnSelectType).equals("Request Economy"));
        MapScreen.tap(a, R.id.btnSelectType);
        trip = newTrip("911000601", "the ride", trip.get("_id").getAsString());
        assertTrue(trip.toString(), trip.get("destination_address").getAsString().startsWith("Bole International Airport"));
        // A ride either has no delivery_id or has an empty one.
        assertFalse(trip.toString(), trip.has("delivery_id") && trip.get("delivery_id").getAsString().length() > 0);
    }

    @Test
    public void whereToDeliverBecomesTheAddressTheServicesShow() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000602");
        // The map only reacts to the delivery destination row after the services entry has been
        // clicked.
        a.findViewById(R.id.llServices).performClick(); // the services entry: the map listens to it
        MapScreen.idle();
        // The pickup is kept so the end of the test can show that it moved.
        com.google.android.gms.maps.model.LatLng before = a.tripRequest.getPickupLatLng();
        MapScreen.tap(a, R.id.tvdestinationdeliver);
        // started() creates and shows the screen from the intent the tap sent, and keeps that
        // intent so the result can be returned.
        android.app.Activity to = MapScreen.started(a).get();
        assertEquals(com.renlaro.rider.DestinationDeliveryTOActivity.class, to.getClass());
        MapScreen.pick(to, R.id.acDeliveryDestination, "Ayat"); // found on a fresh start, as on the destination screen
        MapScreen.returnResult(a, to);
        String shown = MapScreen.text(a, R.id.tvServiceAddress);
        assertTrue(shown, shown.contains("Ayat"));
        // The message prints both positions if the pickup did not change.
        assertTrue(before + " -> " + a.tripRequest.getPickupLatLng(), !a.tripRequest.getPickupLatLng().equals(before));
    }
}
