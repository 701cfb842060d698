/*
 * Drives the history and orders screens against the host's backend. The first test places a cash
 * order through Shop and walks it to delivery. It then checks HistoryActivity's Food tab, the
 * detail screen and its reorder button, and what the server cart holds afterwards. The second test
 * places two orders a day apart and exercises OrdersActivity's date filter. Each test builds a new
 * Host in start, and stop resets the singletons and the time zone through Shop.leave before
 * closing the host.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renlaro.rider.HistoryActivity;

import app.util.AppPreferences;
import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the shop orders in the history, an order's detail and invoice, and reordering it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class OrderHistoryTest {
    /**
     * A new instance for each test: launch starts screens, and call reaches the backend's control
     * endpoints.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        // Restores the default time zone and replaces the AppState and LocationStore singletons,
        // which would otherwise carry one test's cart and position into the next.
        Shop.leave();
        host.close();
    }

    @Test
    public void aDeliveredOrderShowsItsDetailAndReorderFillsTheCart() throws Exception {
        String phone = "911000351";
        // The tracking screen is kept, because delivery later makes it start the rating screen.
        Activity track = Shop.cashOrder(host, phone);
        // Before delivery the Food tab lists it as current, and one tap opens its tracking once.
        Activity current = host.launch(HistoryActivity.class, new Intent());
        ((TabLayout) current.findViewById(R.id.histortyTabs)).getTabAt(1).select();
        RecyclerView now = ((HistoryActivity) current).foodFragment.getView().findViewById(R.id.rcvCurrentOrder);
        // The list fills asynchronously after the tab is selected, so this polls until there is
        // exactly one current row, the order just placed.
        assertTrue(Screens.runUntil(() -> now.getAdapter() != null && now.getAdapter().getItemCount() == 1));
        // Drops starts recorded earlier, so the next two reads see only what the row tap starts.
        shadowOf(current).clearNextStartedActivities();
        Shop.touchRow(now, 0);
        assertEquals(OrderTrackActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
        // A second queued start would mean one tap fired the listener twice.
        assertNull("opened once", shadowOf(current).getNextStartedActivity());
        // Runs every store and courier step, ending with the confirmation code, and pushes each
        // step to the device.
        Shop.deliver(host, phone);

        // The tracking opens the rating screen, which is left; the drawer's History, Food tab, lists the order.
        assertEquals(OrderCompleteActivity.class, Shop.awaitNext(track).getClass());
        Activity history = host.launch(HistoryActivity.class, new Intent());
        assertEquals(HistoryActivity.class, history.getClass());
        TabLayout tabs = history.findViewById(R.id.histortyTabs);
        tabs.getTabAt(1).select();
        RecyclerView orders = ((HistoryActivity) history).foodFragment.getView().findViewById(R.id.rcvOrderHistory);
        // Polls until a row names the store; the tap that follows uses position 0, so that order
        // is expected first.
        assertTrue(Screens.runUntil(() -> orders.getAdapter() != null && Shop.rowWith(orders, "Habesha Kitchen") >= 0));
        // The tap goes to the llProduct view inside the row, not to the row itself.
        Screens.row(orders, 0, R.id.llProduct);
        Activity detail = Screens.next(history);
        assertEquals(HistoryDetailActivity.class, detail.getClass());
        // The items arrive after the screen opens, so the dish is polled for; the pickup address
        // is then read at once.
        assertTrue(Screens.runUntil(() -> Shop.texts(detail).contains("Doro Wat")));
        assertTrue("picked up at the store", Shop.texts(detail).contains("Bole Road, near Edna Mall"));
        TabLayout detailTabs = detail.findViewById(R.id.historyTabsLayout);
        // Only the third tab's label is checked; the invoice itself is not opened.
        assertEquals("Invoice", detailTabs.getTabAt(2).getText().toString());

        // Reorder puts the dish back in the (new, empty) cart and opens it.
        detail.findViewById(R.id.btnReorder).performClick();
        Activity cart = Shop.awaitNext(detail);
        assertEquals(ECartActivity.class, cart.getClass());
        // Reads the server cart by the token the app stored, so the check covers what reorder
        // sent, not only what the screen shows; the first item of the first store must be the
        // dish.
        JsonObject line = host.call("getCart", "cart_unique_token", AppPreferences.getInstance(cart).getCartUniqueToken())
                .getAsJsonObject("cart").getAsJsonArray("stores").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Doro Wat", line.get("name").getAsString());
    }

    /** Picks a day in the date dialog a filter field opened. */
    private static DatePickerDialog pick(Activity orders, int field, int year, int month, int day) {
        orders.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) Screens.dialog();
        dialog.updateDate(year, month, day);
        // The positive button commits the date that updateDate set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the field's listener run before the caller reads anything.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Returned so the caller can inspect its DatePicker, such as the minimum date set on the
        // to-picker.
        return dialog;
    }

    @Test
    public void theOrdersScreenFiltersTheOrdersByDay() throws Exception {
        // The device is in the city's zone from the app's start: the filter's days are written in it.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Addis_Ababa"));
        // Comes after the zone is set, so the app starts already in that zone.
        Host.freshProcess();
        String phone = "911000352";
        Shop.atMap(host, phone, "2025-12-08T09:00:00.000Z");
        Shop.orderDoroWat(host);
        // step always acts on the latest order, so each order is moved to status 103 before the
        // next one is placed.
        Shop.step(host, phone, 103);
        host.call("control_mart_clock", "time", "2025-12-09T09:00:00.000Z");
        Shop.orderDoroWat(host);
        Shop.step(host, phone, 103);

        Activity orders = host.launch(OrdersActivity.class, new Intent());
        RecyclerView list = orders.findViewById(R.id.rcvOrderHistory);
        // Four rows: a header and one order row for each of the two days.
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        // Newest first: the later day's header and order 1002 come before the earlier day's.
        assertEquals(List.of("9th December 2025", "Order #1002", "8th December 2025", "Order #1001"), firstTexts(list));

        // The filter icon opens the dates; the to-day cannot be before the from-day.
        View filter = orders.findViewById(R.id.llDateFilter);
        // The icon only shows the filter panel; nothing is filtered until Apply.
        orders.findViewById(R.id.ivToolbarRightIcon3).performClick();
        assertEquals(View.VISIBLE, filter.getVisibility());
        pick(orders, R.id.tvFromDate, 2025, Calendar.DECEMBER, 9);
        // Both ends are the same day; the to-dialog is kept so its picker's minimum can be read.
        DatePickerDialog to = pick(orders, R.id.tvToDate, 2025, Calendar.DECEMBER, 9);
        Calendar from = Calendar.getInstance();
        // clear zeroes the time fields, so the value is midnight of that day in the default zone,
        // which is what the from-pick sets as the to-picker's minimum.
        from.clear();
        from.set(2025, Calendar.DECEMBER, 9);
        assertEquals(from.getTimeInMillis(), to.getDatePicker().getMinDate());

        orders.findViewById(R.id.tvApply).performClick();
        // Apply also hides the panel again.
        assertEquals(View.GONE, filter.getVisibility());
        // Two rows remain: the chosen day's header and its one order.
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(List.of("9th December 2025", "Order #1002"), firstTexts(list));
    }

    /** The day of each header row, the order number of each order row. */
    private static List<String> firstTexts(RecyclerView list) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (List<String> row : Shop.rows(list)) {
            // Takes the first text that starts with the order prefix or holds the month name, or
            // an empty string when none does; a header row yields its day and an order row its
            // number.
            out.add(row.stream().filter(t -> t.startsWith("Order #") || t.contains("December")).findFirst().orElse(""));
        }
        return out;
    }
}
