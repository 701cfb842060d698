/*
 * Tests of the ride history screens against the test server. Before each test a signed-in user
 * books one Economy trip, from Meskel Square to Edna Mall, and the driver-side control calls take
 * it through accept, arrive, start and end. The tests then open HistoryActivity and check its tabs
 * and the taxi row; they follow that row to TripHistoryDetailActivity and then to the complaint
 * screen. Through the main drawer menu they check the trip history list, which mixes a completed
 * and a cancelled trip under one date row, and the bookings list, whose rides booked for later are
 * ordered soonest first and show their times in Addis Ababa time.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen: its four tabs, the taxi tab's trips, and a trip's detail; the drawer's trip history and booked rides. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Host host;
    private String tripId;
    private JsonObject user;

    @Before
    public void start() throws Exception {
        host = new Host();
        user = host.signedInUser("911000701", "Abebe");
        // The returned trip_id is kept so detail and complaint intents can be matched against it.
        tripId = host.call("createtrip", "user_id", user.get("user_id").getAsString(), "token", user.get("token").getAsString(),
                "latitude", Host.LAT, "longitude", Host.LNG, "typename", "Economy", "source_address", "Meskel Square",
                "d_latitude", 8.9967, "d_longitude", 38.7873, "destination_address", "Edna Mall").get("trip_id").getAsString();
        // The steps must run in this order to take the trip to its ended state; each must report
        // success, and the step's name labels the failure.
        for (String step : new String[] {"control_driver_accept", "control_driver_arrive", "control_driver_start", "control_driver_end"}) {
            assertTrue(step, host.call(step, "trip_id", tripId).get("success").getAsBoolean());
        }
    }

    @After
    public void stop() {
        host.close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theTaxiTabListsTheTripAndItOpensItsDetail() throws Exception {
        Activity history = host.launch(HistoryActivity.class, null);
        TabLayout tabs = history.findViewById(R.id.histortyTabs);
        // Four tabs; tab 1 uses a custom view whose label tvtab2 reads "Food".
        assertEquals(4, tabs.getTabCount());
        assertEquals("Food", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvtab2)).getText().toString());
        RecyclerView trips = history.findViewById(R.id.rcvTaxiHistory);
        // Rows load from the server asynchronously, so the list is polled until the one ended trip
        // is laid out.
        assertTrue(Screens.runUntil(() -> trips.getChildCount() == 1));
        List<String> row = Screens.visibleTexts(history);
        assertTrue(row.toString(), row.contains("Meskel Square"));

        trips.getChildAt(0).performClick();
        // The click only records the started intent; the test launches the detail itself with that
        // same intent so trip_id carries over.
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(tripId, detail.getStringExtra("trip_id"));
        Activity trip = host.launch(TripHistoryDetailActivity.class, detail);
        // A filled total marks the detail as loaded from the server; the fields below are read
        // only after it.
        assertTrue(Screens.runUntil(() -> !text(trip, R.id.tvTripDetailTotal).isEmpty()));
        assertEquals("Edna Mall", text(trip, R.id.tvTripDetailDestination));
        assertTrue(text(trip, R.id.tvTripDetailDistance).endsWith(" km")); // Addis counts in km

        trip.findViewById(R.id.btnDriverRude).performClick(); // the complaint (sent in ContactUsTest) about this trip's driver
        // peek leaves the intent queued, so Screens.next can still open the complaint screen from
        // it.
        Intent rude = shadowOf(trip).peekNextStartedActivity();
        assertEquals(tripId, rude.getStringExtra("trip_id"));
        // The driver's name on the detail must reach the complaint screen unchanged.
        assertEquals(text(trip, R.id.tvTripDetailDriver), text(Screens.next(trip), R.id.tvHistoryDetailDriverName));
    }

    @Test
    public void theDrawersHistoryListsTodaysTripsAndARowOpensItsDetail() throws Exception {
        // Rates the ended trip, then books a second trip without a destination and cancels it,
        // giving one completed and one cancelled trip.
        host.call("usergiverating", "user_id", user.get("user_id").getAsString(), "token", user.get("token").getAsString(),
                "trip_id", tripId, "rating", 5, "review", "");
        String cancelled = host.call("createtrip", "user_id", user.get("user_id").getAsString(), "token", user.get("token").getAsString(),
                "latitude", Host.LAT, "longitude", Host.LNG, "typename", "Economy", "source_address", "Bole Airport").get("trip_id").getAsString();
        host.call("canceltrip", "user_id", user.get("user_id").getAsString(), "token", user.get("token").getAsString(),
                "trip_id", cancelled, "cancel_reason", "Changed my mind");
        Activity drawer = host.launch(SplashScreenActivity.class, null);
        Activity history = MainDrawerTest.openFromMenu(drawer, "History");
        assertEquals(TripHistoryActivity.class, history.getClass());
        RecyclerView trips = history.findViewById(R.id.rcvTripHistory);
        // Three items: one date row plus the two trips, since both are today's.
        assertTrue(Screens.runUntil(() -> trips.getAdapter().getItemCount() == 3));
        // Laid out so every row is bound before its texts are read.
        Screens.layOut(trips);
        List<String> rows = Screens.visibleTexts(history);
        assertEquals(history.getString(R.string.text_today), rows.get(1)); // one date row: both trips are today's
        // The cancelled trip was booked later and is listed above the completed one, so newer
        // trips come first.
        assertTrue(rows.toString(), rows.indexOf("Bole Airport") < rows.indexOf("Meskel Square"));
        assertTrue(rows.toString(), rows.contains(history.getString(R.string.text_canceled_by_user)));
        assertTrue(rows.toString(), rows.contains(history.getString(R.string.text_completed)));

        // Row 0 is the date, row 1 the cancelled trip and row 2 the completed one, so tapping row
        // 2 opens the first trip's detail.
        Screens.row(trips, 2, R.id.llHistory);
        assertEquals(tripId, shadowOf(history).getNextStartedActivity().getStringExtra("trip_id"));
    }

    /** Books a ride for later; returns its start as the server holds it (UTC, ISO). */
    private String bookForLater(String from, long inMillis) throws Exception {
        return host.call("createfuturetrip", "user_id", user.get("user_id").getAsString(), "token", user.get("token").getAsString(),
                "latitude", Host.LAT, "longitude", Host.LNG, "typename", "Economy", "source_address", from,
                "start_time", inMillis).get("server_start_time").getAsString();
    }

    @Test
    public void theDrawersBookingsListEachRideBookedForLaterSoonestFirst() throws Exception {
        // Booked five hours ahead (5 × 3,600,000 ms) first, then two hours ahead, so the list
        // order cannot simply follow the order of booking.
        bookForLater("Bole Airport", 5 * 3600_000L);
        // The server's UTC ISO string is parsed to an Instant so it can be formatted in the city's
        // zone.
        java.time.Instant start = java.time.Instant.parse(bookForLater("Edna Mall", 2 * 3600_000L));
        Activity drawer = host.launch(SplashScreenActivity.class, null);
        Activity bookings = MainDrawerTest.openFromMenu(drawer, drawer.getString(R.string.text_Preorders));
        assertEquals(BookingActivity.class, bookings.getClass());
        RecyclerView list = bookings.findViewById(R.id.rcvBookings);
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 2));
        Screens.layOut(list);
        // For example, an instant of 09:30Z formats as "12:30 PM", because Addis Ababa is three
        // hours ahead of UTC.
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("h:mm a");
        time.setTimeZone(java.util.TimeZone.getTimeZone("Africa/Addis_Ababa")); // the city's time
        String soon = time.format(java.util.Date.from(start));
        List<String> rows = Screens.visibleTexts(bookings);
        // The rows come as a time line then a place, so the sooner ride has its time at index 1
        // and its place at 2, and the later ride's place is at 4.
        assertEquals("Edna Mall", rows.get(2));
        // The time line ends with a comma, a space and the local time of the sooner ride.
        assertTrue(rows.get(1), rows.get(1).endsWith(", " + soon));
        assertEquals("Bole Airport", rows.get(4));
    }
}
