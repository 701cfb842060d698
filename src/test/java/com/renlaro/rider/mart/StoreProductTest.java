/*
 * Robolectric tests of a store's products screen reached from the Food stores list: category tabs,
 * product search, the favourite toggle, the options dialog that adds to the cart, the clash
 * between two stores in one cart, and reviews of delivered orders. Each test starts from a new
 * Host, with its backend reset and the app's singletons made again. Screen checks go through
 * Screens.runUntil because the screens change asynchronously. The tests compare the screens with
 * what the backend reports through host.call, for example the cart read by the token the app keeps
 * in AppPreferences.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a store's products, its favourite toggle, and adding to the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class StoreProductTest {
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

    /** Whether the stand-in lists Habesha Kitchen as the user's favourite. */
    private boolean favourite(JsonObject user) throws Exception {
        // Asks the backend, with the user's own id and token, for the type-1 store list around
        // Host's fixed point; the flag is read from the first store of the first group, so the
        // answer depends on that store staying first.
        JsonObject list = host.call("getSelectedStoreList", "latitude", Host.LAT, "longitude", Host.LNG, "type", 1,
                "user_id", user.get("user_id").getAsString(), "server_token", user.get("token").getAsString());
        return list.getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().get("is_favourite").getAsBoolean();
    }

    @Test
    public void tabsSearchFavouriteAndAProductWithItsOptionsInTheCart() throws Exception {
        // atMap returns the registration reply, whose user_id and token favourite() needs later;
        // at noon the store is within its opening hours.
        JsonObject user = Shop.atMap(host, "911000311", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        assertTrue(Screens.runUntil(() -> Shop.texts(product).contains("Doro Wat")));
        assertTrue(Shop.texts(product).containsAll(java.util.List.of("Habesha Kitchen", "Home-style Ethiopian dishes", "645 m")));

        // One tab per category; a tab shows its own products.
        TabLayout tabs = product.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Drinks", tabs.getTabAt(1).getText().toString());
        RecyclerView items = product.findViewById(R.id.rcvStoreProduct);
        tabs.getTabAt(1).select();
        // rowWith gives a negative index when no row has the text, so this waits until the Drinks
        // tab shows the juice and no longer shows Doro Wat.
        assertTrue(Screens.runUntil(() -> Shop.rowWith(items, "Fresh juice") >= 0 && Shop.rowWith(items, "Doro Wat") < 0));
        // Back to the first tab, because the search and the Beef Tibs row below are expected
        // there.
        tabs.getTabAt(0).select();

        // The product search keeps the matching products of the tab.
        EditText search = product.findViewById(R.id.etStoreSearchFoodStores);
        search.setText("tibs");
        // Only one product of the tab matches tibs; clearing the field brings back the full tab
        // before rows are looked up again.
        assertTrue(Screens.runUntil(() -> items.getAdapter().getItemCount() == 1));
        search.setText("");

        // Favourite on, then off again.
        ToggleButton heart = product.findViewById(R.id.ivFavourites);
        heart.performClick(); // the app's reply taken (the list of favourites) before the next tap
        // Both the button and AppState's favourite list must change before the backend is asked
        // through favourite().
        assertTrue(Screens.runUntil(() -> heart.isChecked() && !state.AppState.getInstance().getFavouriteStores().isEmpty()));
        assertTrue(favourite(user));
        heart.performClick();
        // Turning it off must empty AppState's favourites again, and the backend must then report
        // the flag as false.
        assertTrue(Screens.runUntil(() -> !heart.isChecked() && state.AppState.getInstance().getFavouriteStores().isEmpty()));
        assertFalse(favourite(user));

        // Beef Tibs: spice "Hot" instead of the preset "Mild", plus the Awaze sauce extra (15).
        Screens.row(items, Shop.rowWith(items, "Beef Tibs"), R.id.product_lay_view);
        Dialog options = Screens.dialog();
        RecyclerView specs = options.findViewById(R.id.rcvSpecificationItem);
        // Hot is picked through its single-choice button, replacing the preset, while the sauce is
        // toggled through its item view as an extra.
        Screens.row(specs, Shop.rowWith(specs, "Hot"), R.id.rbSingleSpecification);
        Screens.row(specs, Shop.rowWith(specs, "Awaze sauce"), R.id.itemSpecificationItem);
        options.findViewById(R.id.btnAddItem).performClick();
        assertTrue(Screens.runUntil(() -> Shop.texts(product).contains("Cart: 1 items")));
        // 295.00 includes the sauce's 15, so the dish with its Hot spice counts 280; the message
        // prints all the screen's texts on failure.
        assertTrue(Shop.texts(product).toString(), Shop.texts(product).contains("295.00"));
        // The cart is read from the backend by the token the app stores, and its first store's
        // first item must match what the screen shows.
        JsonObject line = host.call("getCart", "cart_unique_token", AppPreferences.getInstance(product).getCartUniqueToken())
                .getAsJsonObject("cart").getAsJsonArray("stores").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Beef Tibs", line.get("name").getAsString());
        assertEquals(295.0, line.get("total_item_price").getAsDouble(), 0.001);
    }

    @Test
    public void aSearchResultIsAddedToTheCart() throws Exception {
        Shop.atMap(host, "911000314", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        assertTrue(Screens.runUntil(() -> Shop.texts(product).contains("Doro Wat")));
        ((EditText) product.findViewById(R.id.etStoreSearchFoodStores)).setText("wat");
        // Typing into the store search fills a separate results list, rcvSearchItems, not the
        // tab's product list.
        RecyclerView found = product.findViewById(R.id.rcvSearchItems);
        assertTrue(Screens.runUntil(() -> found.getAdapter() != null && Shop.rowWith(found, "Doro Wat") >= 0));
        Screens.row(found, Shop.rowWith(found, "Doro Wat"), 0);
        Screens.dialog().findViewById(R.id.btnAddItem).performClick();
        // Polls the backend's cart until the add arrives; the lambda cannot throw host.call's
        // checked IOException, so it is rethrown unchecked.
        assertTrue(Screens.runUntil(() -> {
            try {
                return host.call("getCart", "cart_unique_token", AppPreferences.getInstance(product).getCartUniqueToken())
                        .toString().contains("Doro Wat");
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }));
    }

    @Test
    public void anItemOfAnotherStoreAsksToClearTheCartFirst() throws Exception {
        Shop.atMap(host, "911000312", Shop.NOON);
        Activity stores = Shop.stores(host, "Food");
        Activity habesha = Shop.openStore(stores, "Habesha Kitchen");
        // addItem puts Doro Wat in the cart first, so the cart already belongs to another store
        // when Burger Hub is opened.
        Shop.addItem(habesha, "Doro Wat");
        Activity burger = Shop.openStore(stores, "Burger Hub");
        RecyclerView items = burger.findViewById(R.id.rcvStoreProduct);
        assertTrue(Screens.runUntil(() -> Shop.rowWith(items, "Classic burger") >= 0));
        Screens.row(items, Shop.rowWith(items, "Classic burger"), R.id.product_lay_view);
        Screens.dialog().findViewById(R.id.btnAddItem).performClick();
        // Adding from a second store brings up another dialog instead of changing the cart;
        // assertNotNull fails clearly if none appeared, before its texts are read.
        Dialog attention = Screens.dialog();
        assertNotNull(attention);
        assertTrue(Shop.texts(attention).toString(), Shop.texts(attention).contains("Attention"));
    }

    @Test
    public void aDeliveredOrderIsReviewedFromTheStoresReviews() throws Exception {
        String phone = "911000313";
        // Two cash orders are placed and delivered in turn, each ending on OrderCompleteActivity,
        // so the store then has two orders to review.
        Activity track = Shop.cashOrder(host, phone);
        Shop.deliver(host, phone);
        assertEquals(OrderCompleteActivity.class, Shop.awaitNext(track).getClass());
        track = Shop.orderDoroWat(host);
        Shop.deliver(host, phone);
        assertEquals(OrderCompleteActivity.class, Shop.awaitNext(track).getClass());

        // The store's reviews list both orders to review, and none written yet.
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        product.findViewById(R.id.ivToolbarRightIcon2).performClick();
        Activity reviews = Screens.next(product);
        assertEquals(ReviewActivity.class, reviews.getClass());
        // The overview's direction button shows the way to the store in a maps app or browser.
        String way = "https://www.google.com/maps/dir/?api=1&destination=9.015,38.765";
        // A resolver entry for exactly this view intent gives the link a handler, so the click can
        // start an activity; without it the package manager finds none.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(reviews.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(way)), browser);
        reviews.findViewById(R.id.btnGetDirection).performClick();
        assertEquals(way, shadowOf(reviews).getNextStartedActivity().getDataString());
        ((TabLayout) reviews.findViewById(R.id.reviewTabsLayout)).getTabAt(1).select();
        assertTrue(Screens.runUntil(() -> reviews.findViewById(R.id.rcvPublicReview) != null));
        RecyclerView list = reviews.findViewById(R.id.rcvPublicReview);
        // Each call lays the list out again and takes row 0's inner rcvOrderReview, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and the
        // holder can change when the list is rebound.
        java.util.function.Supplier<RecyclerView> toReview = () -> {
            Screens.layOut(list);
            return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcvOrderReview);
        };
        assertTrue(Screens.runUntil(() -> toReview.get().getAdapter() != null && toReview.get().getAdapter().getItemCount() == 2));
        assertEquals(1, list.getAdapter().getItemCount());

        // Write a review of order #1001 with no star picked: the review screen asks for a rating.
        Screens.row(toReview.get(), 0, R.id.btnWriteReview);
        // peek keeps the write intent, which Screens.next then consumes, so the same intent can be
        // passed to receiveResult later.
        Intent write = shadowOf(reviews).peekNextStartedActivity();
        Activity feedback = Screens.next(reviews);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals(feedback.getString(R.string.msg_plz_give_rating), ShadowToast.getTextOfLatestToast());

        // Four stars and a word: sent, and the reviews come back with it and one order left to review.
        ((RatingBar) feedback.findViewById(R.id.ratingBarFeedback)).setRating(4);
        ((EditText) feedback.findViewById(R.id.etFeedbackReview)).setText("Tasty and hot");
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(Screens.runUntil(feedback::isFinishing));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // Robolectric does not return an activity result by itself, so the feedback screen's
        // result code and intent are handed back to reviews as the answer to the write intent.
        shadowOf(reviews).receiveResult(write, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
        // Two rows now: row 0 carries the orders still to review, and row 1 is the written review.
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 2));
        String written = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy") // the shop's clock, in the zone the app formats dates in
                .withZone(app.network.ResponseProcessor.getInstance().shortDateFormat.getTimeZone().toZoneId()).format(java.time.Instant.parse(Shop.NOON));
        assertTrue(Shop.rows(list).get(1).toString(), Shop.rows(list).get(1).containsAll(java.util.List.of("Tasty and hot", "4.0", written)));
        // Only #1002 remains in the nested list once #1001 has been reviewed.
        assertEquals(java.util.List.of(java.util.List.of("Write a review", "Order #1002")), Shop.rows(toReview.get()));
    }
}
