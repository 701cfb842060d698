package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;

import harness.Host;
import harness.Screens;
import location.LocationStore;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the shop tests do as the person at the screen, and where the home map leaves them. */
final class Shop {
    /** Wednesday 16 December 2026, 08:00 and 12:00 in Addis Ababa (UTC+3). */
    static final String MORNING = "2026-12-16T05:00:00.000Z", NOON = "2026-12-16T09:00:00.000Z";

    private Shop() {
    }

    /**
     * A signed-in user on the home map in Addis Ababa (the device in the city's time zone) with the
     * shop's server clock at the given UTC instant: what the map has stored when its Food category
     * opens the stores (the location fix, the city and country of the reverse geocoding, the pickup
     * address). Returns the user's registration reply.
     */
    static com.google.gson.JsonObject atMap(Host host, String phone, String utc) throws Exception {
        com.google.gson.JsonObject user = host.signedInUser(phone, "Abebe");
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Addis_Ababa"));
        LocationStore here = LocationStore.getInstance();
        here.setCurrentLatLng(new LatLng(Host.LAT, Host.LNG));
        here.setCityName("Addis Ababa");
        here.setCountryName("Ethiopia");
        here.setCountryCode("ET");
        here.setTimeZone("Africa/Addis_Ababa");
        here.setPickupAddress("Meskel Square, Addis Ababa");
        host.call("control_mart_clock", "time", utc);
        return user;
    }

    /**
     * Leaves the device as the tests found it: its time zone, and the shop's cart state and the
     * stored position as a new start of the app has them (fresh AppState and LocationStore).
     */
    static void leave() {
        TimeZone.setDefault(DEVICE_ZONE);
        try {
            java.lang.reflect.Field cart = state.AppState.class.getDeclaredField("instance");
            cart.setAccessible(true);
            java.lang.reflect.Constructor<state.AppState> fresh = state.AppState.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            cart.set(null, fresh.newInstance());
            java.lang.reflect.Field here = LocationStore.class.getDeclaredField("instance");
            here.setAccessible(true);
            here.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    /**
     * Starts collecting the stand-in's logged requests to one endpoint (given as "/name "); removing
     * the returned handler from the "backend" logger stops it.
     */
    static Handler recordRequests(String endpoint, List<String> into) {
        Handler requests = new Handler() {
            @Override public void publish(LogRecord r) {
                if (r.getMessage().contains(endpoint)) into.add(r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("backend").addHandler(requests);
        return requests;
    }

    /** The stores list as the map opens it (BaseActivity.openStores(from)). */
    static Activity stores(Host host, String from) throws Exception {
        return host.launch(StoresActivity.class, new Intent().putExtra("from", from));
    }

    /** Taps a store in the list and returns its product screen. */
    static Activity openStore(Activity stores, String name) throws Exception {
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        Screens.row(list, rowWith(list, name), 0);
        return Screens.next(stores);
    }

    /** Taps a product, then Add in its dialog (options as preset), and waits for the cart card. */
    static void addItem(Activity product, String name) throws Exception {
        int before = cartLines(product);
        RecyclerView list = product.findViewById(R.id.rcvStoreProduct);
        Screens.row(list, rowWith(list, name), R.id.product_lay_view);
        Screens.dialog().findViewById(R.id.btnAddItem).performClick();
        assertTrue("not added: " + name, Screens.runUntil(() -> cartLines(product) > before));
    }

    static int cartLines(Activity product) {
        return state.AppState.getInstance().getItemsToAddToCart().size();
    }

    /** The cart card of the product screen opens the cart. */
    static Activity openCart(Activity product) throws Exception {
        product.findViewById(R.id.gotstoreitms).performClick();
        Activity cart = Screens.next(product);
        assertTrue(Screens.runUntil(() -> texts(cart).contains("Total")));
        return cart;
    }

    /**
     * A signed-in user at noon who ordered a Doro Wat from Habesha Kitchen with cash, as the cart
     * places it; returns the order's tracking screen.
     */
    static Activity cashOrder(Host host, String phone) throws Exception {
        atMap(host, phone, NOON);
        return orderDoroWat(host);
    }

    /** The signed-in user on the map orders a Doro Wat from Habesha Kitchen with cash; returns its tracking screen. */
    static Activity orderDoroWat(Host host) throws Exception {
        Activity product = openStore(stores(host, "Food"), "Habesha Kitchen");
        addItem(product, "Doro Wat");
        Activity cart = openCart(product);
        slideToOrder(cart);
        return awaitNext(cart);
    }

    /** The stand-in's record of the latest shop order. */
    static com.google.gson.JsonObject order(Host host) {
        try {
            com.google.gson.JsonArray orders = host.call("control_mart_orders").getAsJsonArray("orders");
            return orders.get(orders.size() - 1).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The store and a courier take the latest order through to its delivery with its confirmation code. */
    static void deliver(Host host, String phone) throws Exception {
        for (int status : new int[] {3, 5, 7, 9, 17, 21}) {
            step(host, phone, status);
        }
        step(host, phone, 25, "confirmation_code", order(host).get("confirmation_code").getAsString());
    }

    /** The store or courier takes the order a step on (the outside world), and its push arrives. */
    static void step(Host host, String phone, int status, Object... more) throws Exception {
        Object[] args = new Object[4 + more.length];
        args[0] = "order_id";
        args[1] = order(host).get("_id").getAsString();
        args[2] = "status";
        args[3] = status;
        System.arraycopy(more, 0, args, 4, more.length);
        com.google.gson.JsonObject reply = host.call("control_order_step", args);
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        host.deliverPushes("device-" + phone);
    }

    /** Types into a field key by key, as a person does (filters that follow the text apply as they go). */
    static void type(android.widget.EditText field, String text) {
        field.setText("");
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    /** Slides the place-order bar from its start to its end. */
    static void slideToOrder(Activity cart) {
        ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(0);
        ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(100);
    }

    /** Runs until the activity starts another screen, then shows that one. */
    static Activity awaitNext(Activity from) throws Exception {
        assertTrue("nothing was started", Screens.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Screens.next(from);
    }

    /** Taps a row of a list that reacts through an item touch listener, laid out on a tall screen first. */
    static void touchRow(RecyclerView list, int position) {
        Screens.layOut(list);
        Screens.tapRow(list, position);
    }

    /** The position of the first row whose texts contain text, or -1. */
    static int rowWith(RecyclerView list, String text) {
        Screens.layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of each row of a list, laid out on a tall screen. */
    static List<List<String>> rows(RecyclerView list) {
        Screens.layOut(list);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            out.add(holder == null ? List.of() : texts(holder.itemView));
        }
        return out;
    }

    /** The shown texts under a view (an activity: its window), top to bottom. */
    static List<String> texts(Object root) {
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView()
                : root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
