/*
 * Places shop orders from the cart by sliding its SeekBar, then checks what the backend recorded.
 * The cash test counts the logged payOrderPayment requests from one slide. The wallet tests use
 * the pay dialog: a short PIN is refused on the phone, the backend declines until control_payment
 * marks the user paid, and a pay type chosen from the dialog's list hides the PIN. The last test
 * moves the stored destination outside the store's radius and expects a refusal with no new
 * screen. cartWithDoroWat and order shorten the shared Shop steps and the order lookup.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;
import location.LocationStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: placing the order, with cash or with the wallet (billing: unpaid unless the test pays). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class PlaceOrderTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        Shop.leave();
        host.close();
    }

    /**
     * Signs in at noon shop time, adds the dish from the store in the Food list, and returns the
     * cart once its Total shows.
     */
    private Activity cartWithDoroWat(String phone) throws Exception {
        Shop.atMap(host, phone, Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        Shop.addItem(product, "Doro Wat");
        return Shop.openCart(product);
    }

    /**
     * This user's first order from the control_mart_orders query; each wallet test places a single
     * order, so that is the one placed.
     */
    private JsonObject order(JsonObject user) throws Exception {
        return host.call("control_mart_orders", "user_id", user.get("user_id").getAsString())
                .getAsJsonArray("orders").get(0).getAsJsonObject();
    }

    @Test
    public void cashOrderOpensItsTracking() throws Exception {
        Activity cart = cartWithDoroWat("911000331");
        // A thread-safe list, since records are published by whatever thread logs them.
        List<String> payments = new CopyOnWriteArrayList<>();
        // Matches log lines naming the payment endpoint; the trailing space keeps longer endpoint
        // names with the same prefix out.
        Handler requests = Shop.recordRequests("/payOrderPayment ", payments);
        // One drag to the end passes several steps above 95.
        for (int progress : new int[] {0, 96, 98, 100}) {
            ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(progress);
        }
        Activity track = Shop.awaitNext(cart);
        assertEquals(OrderTrackActivity.class, track.getClass());
        assertTrue(Screens.runUntil(() -> Shop.texts(track).contains("Order #1001")));
        // Removed once the order shows, so later logging is not counted.
        Logger.getLogger("backend").removeHandler(requests);
        // Progress 96, 98 and 100 each pass 95, yet exactly one payment request is allowed.
        assertEquals("one payment for one drag", 1, payments.size());
        assertTrue(Shop.texts(track).contains("Doro Wat"));
        // Despite its name, user holds the first order record: status 1 and 360.0 paid in cash,
        // within 0.001.
        JsonObject user = host.call("control_mart_orders").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(1, user.get("order_status").getAsInt());
        assertEquals(360.0, user.getAsJsonObject("order_payment").get("cash_payment").getAsDouble(), 0.001);
    }

    @Test
    public void walletPaymentIsDeclinedUntilTheProviderHasBeenPaid() throws Exception {
        JsonObject user = Shop.atMap(host, "911000332", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        Shop.addItem(product, "Doro Wat");
        Activity cart = Shop.openCart(product);
        // After this click the slide opens the wallet dialog instead of placing a cash order.
        cart.findViewById(R.id.CHECKcashPayment).performClick();

        // A three-digit PIN is refused on the phone, without asking the provider.
        Shop.slideToOrder(cart);
        Dialog pay = Screens.dialog();
        assertTrue(Shop.texts(pay).contains("Waafi"));
        ((EditText) pay.findViewById(R.id.etWPin)).setText("123");
        pay.findViewById(R.id.btnWYes).performClick();
        // Three digits are refused with a toast before any request is made.
        assertEquals("Please enter a valid 4-digit PIN", ShadowToast.getTextOfLatestToast());

        // The provider declines: no order.
        ((EditText) pay.findViewById(R.id.etWPin)).setText("1234");
        pay.findViewById(R.id.btnWYes).performClick();
        // The decline comes from a request, so the toast is polled for.
        assertTrue(Screens.runUntil(() -> "The payment failed".equals(ShadowToast.getTextOfLatestToast())));
        // A declined payment leaves this user with no orders.
        assertEquals(0, host.call("control_mart_orders", "user_id", user.get("user_id").getAsString())
                .getAsJsonArray("orders").size());

        // Paid at the provider (the test's own billing call): the order is placed and tracked.
        host.call("control_payment", "user_id", user.get("user_id").getAsString(), "paid", true);
        Shop.slideToOrder(cart);
        // The failed attempt left the cart open, so the same cart is slid again and its new dialog
        // is taken.
        pay = Screens.dialog();
        ((EditText) pay.findViewById(R.id.etWPin)).setText("1234");
        pay.findViewById(R.id.btnWYes).performClick();
        assertEquals(OrderTrackActivity.class, Shop.awaitNext(cart).getClass());
        // A wallet payment is recorded under card_payment, not cash_payment.
        assertEquals(360.0, order(user).getAsJsonObject("order_payment").get("card_payment").getAsDouble(), 0.001);
    }

    @Test
    public void aWalletConfirmedOnThePhoneNeedsNoPin() throws Exception {
        JsonObject user = Shop.atMap(host, "911000334", Shop.NOON);
        // Paid up front, so the one attempt succeeds.
        host.call("control_payment", "user_id", user.get("user_id").getAsString(), "paid", true);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        Shop.addItem(product, "Doro Wat");
        Activity cart = Shop.openCart(product);
        cart.findViewById(R.id.CHECKcashPayment).performClick();
        Shop.slideToOrder(cart);
        Screens.dialog().findViewById(R.id.llpaymenttype).performClick();
        // Opens the pay-type picker and taps its third row, which fills the type field.
        Screens.row(Screens.dialog().findViewById(R.id.rcvDailog), 2, R.id.llDailogItem);
        Dialog pay = Screens.dialog();
        assertEquals("EVC Plus", ((EditText) pay.findViewById(R.id.etpaymentType)).getText().toString());
        // This type hides the PIN field, so Yes is pressed without a PIN.
        assertEquals(View.GONE, pay.findViewById(R.id.tilPin).getVisibility());
        pay.findViewById(R.id.btnWYes).performClick();
        assertEquals(OrderTrackActivity.class, Shop.awaitNext(cart).getClass());
        assertEquals(360.0, order(user).getAsJsonObject("order_payment").get("card_payment").getAsDouble(), 0.001);
    }

    @Test
    public void anAddressOutsideTheDeliveryRadiusIsRefused() throws Exception {
        Shop.atMap(host, "911000333", Shop.NOON);
        // The map's destination, Entoto (about 9 km north), lies outside Habesha's 8 km radius.
        LocationStore.getInstance().setDestinationLatLng(new LatLng(9.0950, 38.7620));
        LocationStore.getInstance().setDestinationAddress("Entoto Park");
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        Shop.addItem(product, "Doro Wat");
        Activity cart = Shop.openCart(product);
        Shop.slideToOrder(cart);
        // The refusal depends on the backend, so the toast is polled for.
        assertTrue(Screens.runUntil(() -> "Your address is outside the store's delivery area".equals(ShadowToast.getTextOfLatestToast())));
        // No tracking or other screen was started.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
