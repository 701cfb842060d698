/*
 * Robolectric tests that reach the shop's home screen from the map and check what it lists and
 * where its taps lead. Each test gets a new Host in start(), which resets the app's singletons and
 * starts a local backend the app is pointed at, and stop() closes the map and shop state before
 * the host. The helper home() opens the map as a given phone, sets the backend's mart clock to
 * Shop.NOON and taps the Mart tile. The tests then wait on the screen's lists, whose adapters
 * appear only later, and follow taps into the screens those taps start.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.renlaro.rider.MainDrawerActivity;

import app.map.MapScreen;
import harness.Host;
import harness.Screens;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's home as the map's Mart tile opens it: store kinds, categories, ads and flash sale. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class ShopHomeTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        // MapScreen and Shop are closed before host.close(), which ends all screens, clears the
        // server setting and stops the backend.
        MapScreen.close();
        Shop.leave();
        host.close();
    }

    /** The map's Mart tile (third service) opens the shop home. */
    private Activity home(String phone) throws Exception {
        MainDrawerActivity map = MapScreen.open(host, phone);
        // The clock is set before the tile is tapped so the home's first requests already see
        // noon; StoresTest shows that a store's open or closed state follows this time.
        host.call("control_mart_clock", "time", Shop.NOON);
        MapScreen.tapRow(map, R.id.rcvServices, 2);
        // started(map).get() yields the activity the tap launched, and the class check fails early
        // if the tile opened anything other than the shop home.
        Activity home = MapScreen.started(map).get();
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    @Test
    public void theMartTileShowsTheCitysShopAndASupermarketAndAGasStationOpenTheirProducts() throws Exception {
        Activity home = home("911000321");
        RecyclerView kinds = home.findViewById(R.id.rcvDeliveries);
        RecyclerView categories = home.findViewById(R.id.rcvCategories);
        RecyclerView flashSale = home.findViewById(R.id.rcvFlashSale);
        // runUntil returns false if the condition never holds, so assertTrue fails here when any
        // of the four lists never gets an adapter; the top-ads list is looked up inside the lambda
        // on each check.
        assertTrue(Screens.runUntil(() -> kinds.getAdapter() != null && categories.getAdapter() != null
                && flashSale.getAdapter() != null && ((RecyclerView) home.findViewById(R.id.rcvTopAds)).getAdapter() != null));
        // The order matters: the taps on rows 1 and 2 further down rely on Supermarkets and Gas
        // sitting at those positions.
        assertEquals(List.of(List.of("Restaurants"), List.of("Supermarkets"), List.of("Gas")), Shop.rows(kinds));
        // Addis Ababa's eight menu categories, the first of Habesha Kitchen's.
        assertEquals(8, categories.getAdapter().getItemCount());
        assertEquals(List.of("Traditional"), Shop.rows(categories).get(0));
        // The two visible ads in both strips; the juice on 10 % promotion at 54 instead of 60.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rcvTopAds)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rcvMiddleAds)).getAdapter().getItemCount());
        assertTrue(Shop.rows(flashSale).get(0).containsAll(List.of("Fresh juice", "$54", "$60")));
        // The item sections by category: Traditional with Habesha Kitchen's three dishes.
        RecyclerView sections = home.findViewById(R.id.rcvHomeSections);
        assertTrue(Screens.runUntil(() -> sections.getAdapter() != null));
        assertTrue(Shop.rows(sections).get(0).containsAll(List.of("Traditional", "Doro Wat", "Shiro")));
        // Acts on the EccomerceOffersLayout view of the first flash-sale row, and the next started
        // activity must be the item detail screen.
        Screens.row(flashSale, 0, R.id.EccomerceOffersLayout);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ItemDetailActivitynew.class.getName(), detail.getComponent().getClassName());

        // A category tile, of no one store: its items, and every category in the filter.
        Screens.tapRow(categories, Shop.rows(categories).indexOf(List.of("Household")));
        Activity household = Screens.next(home);
        assertEquals(ItemsActivity.class, household.getClass());
        RecyclerView items = household.findViewById(R.id.rcvItems);
        assertTrue(Screens.runUntil(() -> items.getAdapter() != null));
        // Only the first text of each of the first two rows is compared.
        assertEquals(List.of("Bar soap", "Detergent 1 kg"), List.of(Shop.rows(items).get(0).get(0), Shop.rows(items).get(1).get(0)));
        android.widget.ListView filter = household.findViewById(R.id.lvFilter);
        assertTrue(Screens.runUntil(() -> filter.getAdapter() != null && filter.getAdapter().getCount() == 10)); // the shops' ten

        // Row 1 is Supermarkets by the order checked above; Screens.next(home) takes the activity
        // this tap started.
        Screens.tapRow(kinds, 1);
        Activity supermarkets = Screens.next(home);
        RecyclerView shops = supermarkets.findViewById(R.id.rcvStore);
        assertTrue(Screens.runUntil(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 1));
        // The one store in the list is opened by name, and its products screen must come to show
        // the rice.
        Activity shoa = Shop.openStore(supermarkets, "Shoa Supermarket");
        assertTrue(Screens.runUntil(() -> Shop.texts(shoa).contains("Rice 5 kg")));

        // Row 2 is Gas; the same home activity is tapped again after the earlier screens were
        // started from it.
        Screens.tapRow(kinds, 2);
        Activity gas = Screens.next(home);
        RecyclerView stations = gas.findViewById(R.id.rcvStore);
        assertTrue(Screens.runUntil(() -> stations.getAdapter() != null && stations.getAdapter().getItemCount() == 1));
        Activity total = Shop.openStore(gas, "Bole Total Station");
        assertTrue(Screens.runUntil(() -> Shop.texts(total).contains("Gas cylinder refill 12.5 kg")));
    }

    @Test
    public void inACityWithoutShopsTheHomeSaysSoAndListsNoStoreKinds() throws Exception {
        // Called before home() so the map starts with this fix instead of the constructor's Addis
        // Ababa one.
        host.giveLocation(-1.2921, 36.8219); // Nairobi: rides, but no shop
        Activity home = home("911000322");
        assertTrue(Screens.runUntil(() -> "No stores found here".equals(ShadowToast.getTextOfLatestToast())));
        // With no stores, the kinds list never gets an adapter and AppState's deliveries stay
        // empty.
        assertNull(((RecyclerView) home.findViewById(R.id.rcvDeliveries)).getAdapter());
        assertTrue(state.AppState.getInstance().getDeliveries().isEmpty());
    }
}
