/*
 * Robolectric tests of the airtime-voucher list. start() gives the rider 300 points and exchanges
 * 100 of them through the backend, keeping the voucher's pin. The tests reach the list from the
 * miles menu's dialog, through MapScreen, or by launching ListVoucherActivity. They check that the
 * pin is masked, that showing it dials it, and that retry attempts are counted and stop at three.
 * attempts() reads the count the backend holds.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.gson.JsonObject;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The airtime vouchers the server issued: pins masked, shown on demand, retried up to three times. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, harness.ShadowDeviceGeocoder.class})
public class VoucherHistoryTest {
    private Host host;
    private JsonObject user;
    private String pin;

    @Before
    public void start() throws Exception {
        host = new Host();
        user = host.signedInUser("911000301", "Sara");
        // 300 points cover the 100-point exchange below.
        host.call("control_points", "user_id", user.get("user_id").getAsString(), "points", 300);
        // a voucher bought earlier (the exchange is the exchange test's job)
        pin = host.call("exchange_points_to_voucher", "user_id", user.get("user_id").getAsString(),
                "token", user.get("token").getAsString(), "amount", 100).get("card_number").getAsString();
    }

    @After
    public void stop() {
        // Closed before the Host; only the empty-list test opens the map screen.
        app.map.MapScreen.close();
        host.close();
    }

    private int attempts() throws Exception {
        // Reads total_attempt of the first voucher; each test has at most the one voucher from
        // start().
        return host.call("control_user", "user_id", user.get("user_id").getAsString())
                .getAsJsonArray("vouchers").get(0).getAsJsonObject().get("total_attempt").getAsInt();
    }

    @Test
    public void theMilesMenuListsVouchersMaskedShowsAPinAndRetriesIt() throws Exception {
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        RecyclerView menu = miles.findViewById(R.id.miles_recycler_view);
        // Row 1 of the miles menu opens the dialog that lists vouchers.
        Screens.row(menu, 1, 0);
        Screens.runUntil(() -> Screens.dialog() != null);
        RecyclerView cards = Screens.dialog().findViewById(R.id.rcvListCards);
        Screens.row(cards, 0, 0);
        TextView shown = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvVoucherPin);
        // Masked as the pin's first seven characters followed by seven asterisks.
        assertEquals(pin.substring(0, 7) + "*******", shown.getText().toString());

        Screens.row(cards, 0, R.id.btnShowCard);
        // The holder is fetched again after the tap, as the row is redrawn with the full pin.
        Screens.row(cards, 0, 0);
        shown = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvVoucherPin);
        assertEquals(pin, shown.getText().toString());
        Intent dial = shadowOf(miles).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Showing the pin also dials a USSD string around it, with "#" encoded as %23.
        assertEquals("tel:*123*" + pin + "%23", dial.getDataString());

        Screens.row(cards, 0, R.id.btnRetry);
        // Retry closes the list, and the backend has already counted one attempt before the
        // confirm dialog is answered.
        Screens.runUntil(() -> !cards.isShown());
        assertEquals(1, attempts());
        Taps.inDialog(R.id.btnYes);
        // Confirming dials the same pin again.
        assertEquals("tel:*123*" + pin + "%23", shadowOf(miles).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoVouchersTheMilesMenuSaysSo() throws Exception {
        com.renlaro.rider.MainDrawerActivity map = app.map.MapScreen.open(host, "911000302"); // a rider with no voucher
        // Row 4 of the services list is Rewards, which leads to the miles screen.
        app.map.MapScreen.tapRow(map, R.id.rcvServices, 4); // Rewards
        Activity miles = app.map.MapScreen.started(map).get();
        Screens.row(miles.findViewById(R.id.miles_recycler_view), 1, 0);
        Screens.runUntil(() -> Screens.dialog() != null);
        // With no vouchers the empty layout shows and the list layout is hidden.
        assertTrue(Screens.dialog().findViewById(R.id.llNoMobileCards).isShown());
        assertFalse(Screens.dialog().findViewById(R.id.llMobileCards).isShown());
    }

    @Test
    public void aFourthRetryIsNotOffered() throws Exception {
        // Three attempts made straight on the backend use up the allowance.
        for (int i = 0; i < 3; i++) {
            host.call("voucher_attempt_for_user", "user_id", user.get("user_id").getAsString(),
                    "token", user.get("token").getAsString(), "voucherPin", pin);
        }
        Activity list = host.launch(ListVoucherActivity.class, null);
        RecyclerView cards = list.findViewById(R.id.rcvListCards);
        Screens.row(cards, 0, 0);
        Button retry = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRetry);
        assertTrue(Screens.visibleTexts(list).toString(), Screens.visibleTexts(list).contains("100 Feres Miles"));
        // Retry is disabled, and opening the list did not add a fourth attempt.
        assertFalse(retry.isEnabled());
        assertEquals(3, attempts());
    }
}
