/*
 * Drives the rider's home map through booking flows in Robolectric, with map and geocoder shadows,
 * against the backend that Host.call reaches. Each test opens the main screen for its own phone
 * number through MapScreen and acts on views by id. It then checks what the backend holds through
 * its control_ calls: control_user for the rider's current trip or pending charge, control_trip
 * for the trip record. A new Host is made before each test, and after it MapScreen.close runs
 * before host.close.
 */
package app.map;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renlaro.rider.MainDrawerActivity;

import harness.Host;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.maps.StandInPolyline;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fare estimate, book now, cancel and the pending-payment block, from the home map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class RideBookingTest {
    // Made in start and closed in stop; every backend call in a test goes through it.
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        // The screens MapScreen opened are closed first, while the host they talk to is still
        // open.
        MapScreen.close();
        host.close();
    }

    // Reads the rider's record at the backend by phone under the +251 code; the tests take
    // current_trip_id, user_id, token and pending_payment_trip from it.
    private JsonObject user(String phone) throws Exception {
        return host.call("control_user", "phone", phone, "country_phone_code", "+251");
    }

    @Test
    public void aSearchedDestinationIsPricedBookedAndCancelled() throws Exception {
        // Each test uses its own phone number, so each has its own rider and trips at the backend.
        MainDrawerActivity a = MapScreen.open(host, "911000401");
        MapScreen.chooseDestination(a, "Bole Int");
        // fares: the route to the airport and a price per vehicle type
        MapScreen.waitFor("the fares", () -> MapScreen.list(a, R.id.rcvMapVehicleType) == 2);
        // The typed query "Bole Int" must have resolved to the full place name shown in the
        // destination field.
        assertEquals("Bole International Airport, Bole", MapScreen.text(a, R.id.tvMapDestinationAddress));
        List<String> rows = MapScreen.rows(a, R.id.rcvMapVehicleType);
        // Exactly two vehicle types, in this order; the wait above for a count of 2 makes sure the
        // list is complete before its rows are read.
        assertEquals(List.of("Economy", "Comfort"), rows);
        StandInPolyline route = MapScreen.map(a).getPolylines().get(0);
        // The last point of the first drawn route must be 8.9779, 38.7993, the airport's position,
        // so the route ends at the picked destination.
        assertEquals(new LatLng(8.9779, 38.7993), route.getPoints().get(route.getPoints().size() - 1));
        // The label carries the selected type, so "Request Economy" shows Economy is chosen before
        // the tap.
        MapScreen.waitFor("the book button", () -> MapScreen.text(a, R.id.btnSelectType).equals("Request Economy"));
        // book now: the request waits for a driver
        MapScreen.tap(a, R.id.btnSelectType);
        MapScreen.waitFor("the searching sheet", () -> MapScreen.shown(a, R.id.BTNCancelTrip));
        // The app made the booking, so the test learns the new trip's id only from the rider's
        // current_trip_id.
        String tripId = user("911000401").get("current_trip_id").getAsString();
        JsonObject trip = host.call("control_trip", "trip_id", tripId);
        // The stored destination is the address the screen showed followed by ", Addis Ababa".
        assertEquals("Bole International Airport, Bole, Addis Ababa", trip.getAsJsonObject("trip").get("destination_address").getAsString());
        // cancel with a reason
        MapScreen.tap(a, R.id.BTNCancelTrip);
        // The reasons dialog is found by one of its texts, and its first reason button is pressed.
        MapScreen.dialogWith("The driver is taking too long").findViewById(R.id.btnReasonOne).performClick();
        MapScreen.waitFor("home again", () -> MapScreen.shown(a, R.id.llWhereToGo));
        // is_trip_cancelled is an int flag that reads 1 once the trip is cancelled.
        assertEquals(1, host.call("control_trip", "trip_id", tripId).getAsJsonObject("trip").get("is_trip_cancelled").getAsInt());
        // The expected toast is read from the activity's resources, so it matches the app's own
        // message_code_107 text.
        assertEquals(a.getString(R.string.message_code_107), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutADestinationTheButtonAsksForOneAndAFareErrorOffersToCancel() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000402");
        // Picks the first service row while no destination has been chosen yet.
        MapScreen.tapRow(a, R.id.rcvServices, 0);
        MapScreen.tap(a, R.id.btnSelectType);
        // The tap books nothing; it raises a dialog asking for a drop-off point.
        assertTrue(MapScreen.dialogTexts().contains("Please enter a drop-off point."));
        // the operator stops offering the city's taxi types: the estimate has no fare (904)
        host.call("control_city_type", "city", "Addis Ababa", "typename", "Economy", "offered", 0);
        // With both Economy and Comfort taken off offer for the city, the next estimate has no
        // fare to return.
        host.call("control_city_type", "city", "Addis Ababa", "typename", "Comfort", "offered", 0);
        MapScreen.chooseDestination(a, "Piassa");
        // In place of the vehicle card, the sheet holding cllMain appears.
        MapScreen.waitFor("the cancel sheet", () -> MapScreen.shown(a, R.id.cllMain));
        assertFalse(MapScreen.shown(a, R.id.cardViewSelectType));
    }

    @Test
    public void anUnpaidCancellationChargeHoldsTheNextBookingUntilPaid() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000403");
        // an earlier ride, cancelled after the driver arrived: its charge is left unpaid (empty wallet)
        JsonObject me = user("911000403");
        // The earlier trip is made directly at the backend with this rider's id and token, without
        // going through the screen.
        String id = me.get("user_id").getAsString(), token = me.get("token").getAsString();
        String earlier = host.call("createtrip", "user_id", id, "token", token, "latitude", Host.LAT,
                "longitude", Host.LNG, "typename", "Economy", "source_address", "Meskel Square").get("trip_id").getAsString();
        // Unlike OnTrip.driver, these direct control calls deliver no pushes to the device.
        host.call("control_driver_accept", "trip_id", earlier);
        host.call("control_driver_arrive", "trip_id", earlier);
        host.call("canceltrip", "trip_id", earlier, "user_id", id, "token", token, "cancel_reason", "Changed my mind");
        MapScreen.chooseDestination(a, "Piassa");
        // The fare estimate still works; the unpaid charge only blocks the booking itself.
        MapScreen.waitFor("the book button", () -> MapScreen.text(a, R.id.btnSelectType).equals("Request Economy"));
        MapScreen.tap(a, R.id.btnSelectType);
        MapScreen.waitFor("the pending-payment dialog", () -> MapScreen.dialogTexts().contains("Payment pending"));
        // paying from the wallet fails (nothing in it): the dialog comes back, the charge stays
        MapScreen.dialogWith("Payment pending").findViewById(R.id.btnYes).performClick();
        // The dialog is up both before and after the tap, so the test just lets the wallet call
        // and its reply run before it checks.
        MapScreen.idle();
        // pending_payment_trip still names the earlier trip, so the failed wallet payment left the
        // charge in place.
        assertEquals(earlier, user("911000403").get("pending_payment_trip").getAsString());
        assertTrue(MapScreen.dialogTexts().contains("Payment pending"));
        // the other way: the wallet screen, opened for this invoice
        MapScreen.dialogWith("Payment pending").findViewById(R.id.btnNo).performClick();
        // btnNo starts the wallet screen; its intent is read from the activity's shadow rather
        // than launched.
        Intent wallet = shadowOf(a).getNextStartedActivity();
        assertTrue(wallet.getComponent().getClassName().endsWith(".PaymentActivity"));
        // is_from_invoice set to true marks the wallet screen as opened to pay this charge.
        assertTrue(wallet.getBooleanExtra("is_from_invoice", false));
    }
}
