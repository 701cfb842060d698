/*
 * Plays a live trip in Robolectric, from the driver's acceptance to its end. The driver's steps go
 * through OnTrip.driver, and the checks look at the trip screen and at the trip the backend holds.
 * Most tests start from accepted, which books, launches and waits for the trip fragment with the
 * driver's car number. They then tap views by id, answer dialogs with tapInDialog, and wait with
 * until for what the status poll or a server reply brings. Expected texts come from the app's own
 * string resources through string, so they follow the app's formatting.
 */
package app.map;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.feres.user.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.call.CallService;
import com.renlaro.rider.components.DestinationChangeDialog;
import com.renlaro.rider.components.NotificationDialog;

import harness.Screens;
import harness.ShadowMapView;
import location.LocationStore;
import standin.maps.StandInMap;
import standin.maps.StandInMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live trip on TripFragment, from the driver's acceptance to the end, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class TripFragmentTest extends OnTrip {

    /**
     * Formats a string resource with its arguments through the screen, so placeholders are filled
     * just as the app fills them.
     */
    private String string(int id, Object... args) {
        return screen.getString(id, args);
    }

    /**
     * True if any marker on the trip map lies within 1e-6 degrees of the point on both axes, so
     * tiny rounding of the coordinates still matches.
     */
    private boolean carAt(double lat, double lng) {
        StandInMap map = ShadowMapView.mapOf((MapView) screen.findViewById(R.id.tripMapView));
        for (StandInMarker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the driver sheet to expanded and lets layout run, so the payment, promo and cancel
     * views under it are shown before they are tapped.
     */
    private void expandSheet() throws InterruptedException {
        BottomSheetBehavior.from(screen.findViewById(R.id.llDriverDetail)).setState(BottomSheetBehavior.STATE_EXPANDED);
        settle();
    }

    @Test
    public void theDriversStepsMoveTheTripScreenOnUntilTheRating() throws Exception {
        accepted("911000101", 1);
        JsonObject at = trip().getAsJsonObject("providerLocation");
        // provider_arrival_time fills the text_captain_arrives placeholder, so the shown text must
        // carry that exact number.
        assertTrue(shows(screen, string(R.string.text_captain_arrives, at.get("provider_arrival_time").getAsInt())));
        // The providerLocation array holds latitude at index 0 and longitude at index 1.
        assertTrue(carAt(at.getAsJsonArray("providerLocation").get(0).getAsDouble(),
                at.getAsJsonArray("providerLocation").get(1).getAsDouble()));

        // the driver moves: the status poll brings the position and the car follows it
        driver("move", "latitude", 9.0125, "longitude", 38.7625);
        until(() -> carAt(9.0125, 38.7625));

        driver("arrive");
        // Each step waits for its own text before the next is sent, so the screen must pass
        // through arrived and on-trip in order.
        until(() -> shows(screen, string(R.string.text_captain_arrived)));
        driver("start");
        until(() -> shows(screen, string(R.string.text_on_trip)));
        // The timer must read zero minutes and at least one second, as in "0 min 7 sec", so it is
        // counting after the start; "0 min 0 sec" fails the pattern.
        until(() -> ((TextView) screen.findViewById(R.id.tvtotalTime)).getText().toString().matches("0 min [1-9]\\d* sec"));
        driver("end");
        until(() -> on("FeedbackFragment"));
    }

    @Test
    public void aRideAcceptedBeforeTheAppStartsIsFoundByTheStatusCheck() throws Exception {
        // Only the ride is made here, so the acceptance happens before the app runs.
        ride("911000102", 1);
        host.call("control_driver_accept", "trip_id", tripId);
        host.call("control_pushes", "device_token", device); // the phone was off: its pushes are gone
        // With no push left, the trip screen can only come from the status check after launch.
        launch();
        until(() -> on("tripFragment") && shows(screen, provider("car_number")));
    }

    @Test
    public void theDestinationAndAStopChangeAfterTheRiderAcceptsTheNewFare() throws Exception {
        accepted("911000103", 1);
        // The change is made twice on one trip, turned down first and accepted second, to cover
        // both answers.
        for (String answer : new String[] {"no", "yes"}) {
            tap(R.id.llTripDestAddress);
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(DestinationSelectionActivity.class.getName(), pick.getComponent().getClassName());
            assertEquals(3, pick.getIntExtra("stop_clicked", 0));
            // what the selection screen leaves behind when the rider picked a place: the trip's
            // locations, and result 1
            LocationStore places = LocationStore.getInstance();
            places.setDestinationAddress("Bole International Airport, Addis Ababa");
            places.setDestinationLatLng(new LatLng(8.9779, 38.7993));
            places.setStop1Address("Edna Mall, Addis Ababa");
            places.setStop1LatLng(new LatLng(8.9970, 38.7880));
            // Result code 1 comes back with no data, so the trip screen has to read the new places
            // from LocationStore.
            shadowOf(screen).receiveResult(pick, 1, null);
            until(() -> Screens.shown(DestinationChangeDialog.class) != null);
            tapInDialog(answer.equals("no") ? R.id.btnNo : R.id.btnYes);
            if (answer.equals("no")) {
                // After No, no dialog may be left showing, and the backend must still hold the old
                // destination.
                assertNull("the screen is left free", Screens.dialog()); // no loading view left up
                assertEquals("Piazza, Addis Ababa", trip().getAsJsonObject("trip").get("destination_address").getAsString());
            }
        }
        // After Yes, the backend takes the new destination and the message_code_108 toast follows.
        until(() -> trip().getAsJsonObject("trip").get("destination_address").getAsString().startsWith("Bole"));
        until(() -> string(R.string.message_code_108).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The stop set along with the destination is saved as well.
        assertEquals("Edna Mall, Addis Ababa", trip().getAsJsonObject("trip").get("stop1_address").getAsString());
    }

    @Test
    public void aRefusedCardPaymentGoesBackToCashAndAPromoCodeApplies() throws Exception {
        accepted("911000104", 1);
        expandSheet();
        TextView payment = (TextView) screen.findViewById(R.id.tvSelectPayment);
        assertEquals(string(R.string.text_cash), payment.getText().toString());
        tap(R.id.ivSelectPayment);
        tap(R.id.ivBtnCard); // the wallet is empty: the server refuses
        until(() -> string(R.string.error_code_412).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the refusal the label stays on cash and the backend keeps payment_mode 1.
        assertEquals(string(R.string.text_cash), payment.getText().toString());
        assertEquals(1, trip().getAsJsonObject("trip").get("payment_mode").getAsInt());
        host.call("control_points", "user_id", uid, "points", 5000); // miles become wallet credit: card is taken
        host.call("pointsExchange", "user_id", uid, "token", token, "point", 5000);
        tap(R.id.ivSelectPayment);
        tap(R.id.ivBtnCard);
        until(() -> string(R.string.message_code_109).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // payment_mode 0 is card, as OnTrip.ride defines it.
        assertEquals(0, trip().getAsJsonObject("trip").get("payment_mode").getAsInt());

        tap(R.id.ivBtnPromo);
        tapInDialog(R.id.btnEnablePassword); // nothing typed
        // An empty code is stopped in the app with a toast, and the dialog stays open for the
        // typed code.
        assertEquals(string(R.string.text_enter_promo_code), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.etCurrentPassword)).setText("RIDE10");
        tapInDialog(R.id.btnEnablePassword);
        until(() -> "RIDE10".equals(trip().getAsJsonObject("trip").get("promo_code").getAsString()));
        until(() -> string(R.string.message_code_110).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Once a promo code applies, its button stops being clickable, so no second code can be
        // entered.
        assertFalse(screen.findViewById(R.id.ivBtnPromo).isClickable());
    }

    @Test
    public void theRiderCancelsWithAReason() throws Exception {
        accepted("911000105", 1);
        expandSheet();
        tap(R.id.tvCancelRide);
        // Not cancelling leaves the trip uncancelled at the backend and the trip fragment on
        // screen.
        tapInDialog(R.id.btnDontcancel); // no reason given: the ride goes on
        assertEquals(0, trip().getAsJsonObject("trip").get("is_trip_cancelled").getAsInt());
        assertTrue(on("tripFragment"));

        tap(R.id.tvCancelRide);
        tapInDialog(R.id.btnReasonThree);
        // Choosing a reason cancels the trip and returns the main screen to the map fragment.
        until(() -> on("MapFragment"));
        assertEquals(1, trip().getAsJsonObject("trip").get("is_trip_cancelled").getAsInt());
    }

    @Test
    public void safetySosContactsShareAndCallingTheDriver() throws Exception {
        accepted("911000106", 1);
        tap(R.id.ivTripSos);
        tapInDialog(R.id.llEmergencyHelp);
        tapInDialog(R.id.btnRequestSos);
        // Each tap goes to the dialog on top at that moment, and only one SOS entry may result.
        tapInDialog(R.id.btnRequestSos);
        until(() -> trip().getAsJsonArray("sos").size() == 1);
        assertEquals(string(R.string.text_sos_request_sent), ShadowToast.getTextOfLatestToast());

        // alerting emergency contacts before any is saved: the server refuses
        tap(R.id.ivTripSos);
        tapInDialog(R.id.llemergency_contacts);
        tapInDialog(R.id.btnYes);
        // With no contact saved, the refusal shows as the error_code_421 text.
        until(() -> string(R.string.error_code_421).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A contact that always shares ride details is added directly at the backend, then the
        // same taps are repeated.
        host.call("add_emergency_contact", "user_id", uid, "token", token, "name", "Sara", "phone", "911222333",
                "is_always_share_ride_detail", 1, "type", 1);
        tap(R.id.ivTripSos);
        tapInDialog(R.id.llemergency_contacts);
        tapInDialog(R.id.btnYes);
        until(() -> Screens.shown(NotificationDialog.class) != null);
        JsonObject user = host.call("control_user", "user_id", uid);
        // The rider's record must hold an SMS to the saved number, and the first complaint must be
        // titled SOS.
        assertTrue(user.getAsJsonArray("sms").toString().contains("\"to\":\"911222333\""));
        assertEquals("SOS", user.getAsJsonArray("complaints").get(0).getAsJsonObject().get("issue_title").getAsString());

        tap(R.id.llShareTrip);
        // The started intent wraps the send intent in EXTRA_INTENT; its text must contain the car
        // number in upper case.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(provider("car_number").toUpperCase()));

        tap(R.id.llCallDriver);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dialed number is the driver's phone as the backend holds it, with a leading 0.
        assertEquals("tel:0" + provider("phone"), call.getDataString());
    }

    @Test
    public void withInAppCallingTheDriverIsCalledThroughTheCallService() throws Exception {
        // Set before the ride is accepted, so the call choice offers the in-app call.
        host.call("control_settings", "use_in_app_call", true);
        // Payment mode 0, card, unlike the cash rides in the other tests.
        accepted("911000107", 0);
        tap(R.id.llCallDriver);
        tapInDialog(R.id.llAppCall);
        // The started service is read from the application's shadow, not from the activity's.
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        // The callee passed to the call service is the driver's _id from the trip.
        assertEquals(provider("_id"), started.getStringExtra(CallService.EXTRA_CALLEE_ID));
    }

    @Test
    public void aTipAskedForAtTheEndIsPaid() throws Exception {
        accepted("911000108", 1);
        driver("start");
        until(() -> shows(screen, string(R.string.text_on_trip)));
        // ask_tip 1 makes the end of the trip raise the tip dialog before the rating.
        driver("end", "ask_tip", 1);
        // The tip dialog is recognised by its etTipAmount field, since a different dialog could be
        // on top.
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.etTipAmount) != null);
        tapInDialog(R.id.btnApply); // no amount typed
        assertEquals(string(R.string.text_plz_enter_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.etTipAmount)).setText("20");
        tapInDialog(R.id.btnApply);
        until(() -> on("FeedbackFragment"));
        // The typed 20 is stored as tip_amount 20.0, compared within 0.001.
        assertEquals(20.0, trip().getAsJsonObject("trip").get("tip_amount").getAsDouble(), 0.001);
    }
}
