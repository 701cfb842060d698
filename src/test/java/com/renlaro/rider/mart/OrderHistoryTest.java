package com.renlaro.rider.mart;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renlaro.rider.HistoryActivity;

import app.util.AppPreferences;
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
import static org.junit.Assert.assertTrue;

/** Job 6: the shop orders in the history, an order's detail and invoice, and reordering it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class OrderHistoryTest {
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

    @Test
    public void aDeliveredOrderShowsItsDetailAndReorderFillsTheCart() throws Exception {
        String phone = "911000351";
        Activity track = Shop.cashOrder(host, phone);
        for (int status : new int[] {3, 5, 7, 9, 17, 21}) {
            Shop.step(host, phone, status);
        }
        Shop.step(host, phone, 25, "confirmation_code", Shop.order(host).get("confirmation_code").getAsString());

        // The tracking opens the rating screen, which is left; the drawer's History, Food tab, lists the order.
        assertEquals(OrderCompleteActivity.class, Shop.awaitNext(track).getClass());
        Activity history = host.launch(HistoryActivity.class, new Intent());
        assertEquals(HistoryActivity.class, history.getClass());
        TabLayout tabs = history.findViewById(R.id.histortyTabs);
        tabs.getTabAt(1).select();
        RecyclerView orders = ((HistoryActivity) history).foodFragment.getView().findViewById(R.id.rcvOrderHistory);
        assertTrue(Screens.runUntil(() -> orders.getAdapter() != null && Shop.rowWith(orders, "Habesha Kitchen") >= 0));
        Screens.row(orders, 0, R.id.llProduct);
        Activity detail = Screens.next(history);
        assertEquals(HistoryDetailActivity.class, detail.getClass());
        assertTrue(Screens.runUntil(() -> Shop.texts(detail).contains("Doro Wat")));
        TabLayout detailTabs = detail.findViewById(R.id.historyTabsLayout);
        assertEquals("Invoice", detailTabs.getTabAt(2).getText().toString());

        // Reorder puts the dish back in the (new, empty) cart and opens it.
        detail.findViewById(R.id.btnReorder).performClick();
        Activity cart = Shop.awaitNext(detail);
        assertEquals(ECartActivity.class, cart.getClass());
        JsonObject line = host.call("getCart", "cart_unique_token", AppPreferences.getInstance(cart).getCartUniqueToken())
                .getAsJsonObject("cart").getAsJsonArray("stores").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Doro Wat", line.get("name").getAsString());
    }
}
