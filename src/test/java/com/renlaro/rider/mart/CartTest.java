/*
 * Runs the mart cart against a Host back end with the map shadowed. Each test puts a rider on the
 * map at noon through Shop helpers, opens a store, adds an item and opens the cart, then checks
 * the total as options change. Totals are awaited with runUntil because repricing comes back
 * asynchronously. quantity reads the cart back from the host, to check what the server holds
 * rather than what the screen shows. One test also hangs a handler on the "backend" logger to
 * record the quantity-update requests.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import app.util.AppPreferences;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the cart, its quantities, delivery or pick-up, vehicle, tip, promo, schedule and invoice rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class CartTest {
    /**
     * Created fresh for each test and closed after Shop.leave.
     */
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
     * Reads the cart from the host by the token stored in the app's preferences. Gives 0 when the
     * reply is unsuccessful; otherwise the quantity of the first item of the first store, so it
     * expects a single line.
     */
    private int quantity(Activity cart) throws Exception {
        JsonObject reply = host.call("getCart", "cart_unique_token", AppPreferences.getInstance(cart).getCartUniqueToken());
        return !reply.get("success").getAsBoolean() ? 0 : reply.getAsJsonObject("cart").getAsJsonArray("stores").get(0)
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt();
    }

    /**
     * Passes once the trimmed total ends with the amount, so a currency prefix before it does not
     * matter.
     */
    private static boolean total(Activity cart, String amount) throws InterruptedException {
        return Screens.runUntil(() -> ((android.widget.TextView) cart.findViewById(R.id.txtTotal)).getText().toString().trim().endsWith(amount));
    }

    @Test
    public void quantitiesDeliveryVehicleTipPromoAndScheduleReprice() throws Exception {
        Shop.atMap(host, "911000321", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        Shop.addItem(product, "Doro Wat");
        Activity cart = Shop.openCart(product);
        // 320 for the dish and the 40 minimum fare: Habesha is inside its 2 km base distance.
        assertTrue(total(cart, "360"));
        RecyclerView lines = cart.findViewById(R.id.rcvBags);
        // A thread-safe list, because the logging handler fills it while the test thread reads it.
        List<String> updates = new CopyOnWriteArrayList<>();
        Handler requests = Shop.recordRequests("/new_update_item_quantity ", updates);
        Screens.row(lines, 0, R.id.btnIncrease);
        // Two dishes: 2 × 320 = 640, plus the 40 delivery, is 680.
        assertTrue(total(cart, "680"));
        assertEquals(2, quantity(cart));
        Screens.row(lines, 0, R.id.btnDecrease);
        assertTrue(total(cart, "360"));
        assertEquals(1, quantity(cart));
        // Detached so that later requests are not recorded.
        Logger.getLogger("backend").removeHandler(requests);
        // Each update sends the line's total for its new quantity.
        assertTrue(updates.get(0), updates.get(0).contains("\"total_item_price\":640.0"));
        assertTrue(updates.get(1), updates.get(1).contains("\"total_item_price\":320.0"));

        // A car costs 1.5 times the motorbike; a 5 % tip is 16 on 320; picking up drops the delivery.
        Shop.touchRow(cart.findViewById(R.id.rcvDeliveryServices), 1);
        // The car's delivery is 40 × 1.5 = 60, so 320 + 60 = 380.
        assertTrue(total(cart, "380"));
        Shop.touchRow(cart.findViewById(R.id.rcvTippayment), 0);
        // 380 + 16 tip = 396.
        assertTrue(total(cart, "396"));
        cart.findViewById(R.id.Pickupself).performClick();
        // Pick-up removes the 60 delivery: 320 + 16 = 336.
        assertTrue(total(cart, "336"));
        // MART10 takes 10 % of the items off.
        ((EditText) cart.findViewById(R.id.etPromoCode)).setText("MART10");
        cart.findViewById(R.id.tvPromoCodeApply).performClick();
        // 10 % of the 320 items is 32: 336 − 32 = 304.
        assertTrue(total(cart, "304"));

        // A scheduled time outside the store's hours (07:00-22:00) hides the pay button until the
        // time is inside them.
        cart.findViewById(R.id.cbScheduleOrder).performClick();
        cart.findViewById(R.id.tvScheduleTime).performClick();
        // The latest dialog is the time picker that the schedule row opened.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:30 is after the store's 22:00 closing.
        clock.updateTime(23, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.runUntil(() -> cart.findViewById(R.id.tvReopenAt).getVisibility() == View.VISIBLE));
        // The pay button stays hidden while the chosen time is outside opening hours.
        assertEquals(View.GONE, cart.findViewById(R.id.btnProceedToPay).getVisibility());
        cart.findViewById(R.id.tvScheduleTime).performClick();
        clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:00 is inside 07:00–22:00, so the reopen notice goes away.
        clock.updateTime(13, 0);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.runUntil(() -> cart.findViewById(R.id.tvReopenAt).getVisibility() == View.GONE));

        // Down from one removes the dish: the cart is empty.
        Screens.row(lines, 0, R.id.btnDecrease);
        // Removing the only line shows the empty state.
        assertTrue(Screens.runUntil(() -> cart.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE));
        // The host no longer answers with a successful cart, so quantity takes its 0 branch.
        assertEquals(0, quantity(cart));
    }

    @Test
    public void aTipKeepsTheMeasuredDeliveryDistance() throws Exception {
        Shop.atMap(host, "911000323", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        Shop.addItem(product, "Doro Wat");
        // The user is 4.5 km from Habesha: 40 for its 2 km base and 12 a km beyond it.
        LocationStore.getInstance().setCurrentLatLng(new LatLng(9.05547, 38.7650));
        Activity cart = Shop.openCart(product);
        assertTrue(total(cart, "390"));
        // The 5 % tip (16) is added to the same delivery.
        Shop.touchRow(cart.findViewById(R.id.rcvTippayment), 0);
        // The tip is added on top of the same 70 delivery: 390 + 16 = 406.
        assertTrue(total(cart, "406"));
    }

    @Test
    public void belowTheMinimumOrderTheCartSaysSoAndLeaves() throws Exception {
        Shop.atMap(host, "911000322", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Burger Hub");
        ((com.google.android.material.tabs.TabLayout) product.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The fries are on the second tab, which was selected above.
        Shop.addItem(product, "French fries");
        product.findViewById(R.id.gotstoreitms).performClick();
        Activity cart = Screens.next(product);
        // Fries (120) are below Burger Hub's minimum order of 200.
        assertTrue(Screens.runUntil(() -> Screens.dialog() != null && Shop.texts(Screens.dialog()).toString().contains("200")));
        Dialog alert = Screens.dialog();
        assertEquals("OK", ((android.widget.TextView) alert.findViewById(R.id.btnDialogAlertRight)).getText().toString());
        alert.findViewById(R.id.btnDialogAlertRight).performClick();
        // Confirming the alert closes the cart.
        assertTrue(cart.isFinishing());
    }
}
