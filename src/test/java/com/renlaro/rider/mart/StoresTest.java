/*
 * Robolectric tests of the stores list the map opens for a store kind. They cover paging, open and
 * closed hours against the backend's mart clock, pull to refresh, the search results list, the
 * delivery fare stored when a store opens, and listing by type. Each test starts on a new Host and
 * sets the clock through Shop.atMap before it opens the list, so which stores show as closed
 * follows from the chosen time.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.feres.user.R;
import com.renlaro.rider.mart.models.datamodels.Store;

import app.adapters.StoreListAdapter2;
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

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the stores list the map's Food category opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class StoresTest {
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
    public void restaurantsShowTheirHoursPageOnAndATapPricesTheDeliveryAndOpensTheStore() throws Exception {
        Shop.atMap(host, "911000301", Shop.MORNING);
        Activity stores = Shop.stores(host, "Food");
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        // Six restaurants, nearest first: five on the first page, the sixth after load-more.
        assertTrue("" + list.getAdapter().getItemCount(), Screens.runUntil(() -> list.getAdapter().getItemCount() == 6));
        List<Store> shown = ((StoreListAdapter2) list.getAdapter()).getStores();
        assertEquals("Habesha Kitchen", shown.get(0).getName());
        // 08:00 on the server clock: Burger Hub (10:00-23:00) is closed, Habesha (07:00-22:00) open.
        Store burger = shown.get(Shop.rowWith(list, "Burger Hub"));
        assertTrue(burger.isStoreClosed());
        assertTrue(burger.getReOpenTime().startsWith("Reopens at"));
        assertTrue(Shop.rows(list).get(Shop.rowWith(list, "Burger Hub")).contains("Closed"));
        assertFalse(Shop.rows(list).get(0).contains("Closed"));

        // Pull to refresh at noon: the list is asked again and Burger Hub is open.
        host.call("control_mart_clock", "time", Shop.NOON);
        SwipeRefreshLayout refresh = stores.findViewById(R.id.srlSelectedStore);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly in place of the pull gesture; this relies on that field name in the
        // library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Waits until the second store in the reloaded list is no longer closed.
        assertTrue(Screens.runUntil(() -> !((StoreListAdapter2) list.getAdapter()).getStores().get(1).isStoreClosed()));

        // The search field lists the matching stores only; a name matching none lists nothing.
        EditText search = stores.findViewById(R.id.etStoreSearchFoodStores);
        // Matches go to a separate list, rcvStoreserach; clearing the text afterwards returns the
        // screen to the full list before a store is opened.
        RecyclerView found = stores.findViewById(R.id.rcvStoreserach);
        search.setText("burg");
        assertTrue(Screens.runUntil(() -> found.getAdapter().getItemCount() == 1));
        assertTrue(Shop.rows(found).get(0).contains("Burger Hub"));
        search.setText("pizza");
        assertTrue(Screens.runUntil(() -> found.getAdapter().getItemCount() == 0));
        search.setText("");

        // Habesha is 0.64 km away, inside its 2 km base: the delivery fare is its minimum fare, 40.
        Activity product = Shop.openStore(stores, "Habesha Kitchen");
        assertEquals(StoreProductActivity.class, product.getClass());
        // The fare is kept in AppPreferences as a string, hence the text 40.0.
        assertEquals("40.0", AppPreferences.getInstance(product).getPrice());
        assertTrue(Screens.runUntil(() -> Shop.texts(product).contains("Doro Wat")));
    }

    @Test
    public void gasStationsAndAllStoresListByType() throws Exception {
        Shop.atMap(host, "911000302", Shop.NOON);
        Activity gas = Shop.stores(host, "Gas");
        RecyclerView list = gas.findViewById(R.id.rcvStore);
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertTrue(Shop.rows(list).get(0).contains("Bole Total Station"));
        Activity all = Shop.stores(host, "show_all");
        RecyclerView allList = all.findViewById(R.id.rcvStore);
        // Eight equals the six restaurants here, the one gas station and the one supermarket
        // ShopHomeTest lists; the message shows the adapter if the list never fills.
        assertTrue("" + allList.getAdapter(), Screens.runUntil(() -> allList.getAdapter() != null && allList.getAdapter().getItemCount() == 8));
        assertTrue(Shop.texts(all).contains("Recommended stores"));
    }
}
