package com.renlaro.rider.mart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.feres.user.R;
import com.google.gson.JsonParser;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop screens the home map's services open: an e-store's products, an offer's item, a category offer's items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class MapShopTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        MapScreen.close();
        Shop.leave();
        host.close();
    }

    /** A signed-in rider on the map at noon opens its services: the shops and the offers load. */
    private MainDrawerActivity services(String phone) throws Exception {
        MainDrawerActivity a = MapScreen.open(host, phone);
        host.call("control_mart_clock", "time", Shop.NOON);
        MapScreen.tap(a, R.id.llServices);
        return a;
    }

    /** Taps an offer tile (its image) in the map's offer section with this title. */
    private static Activity openOffer(MainDrawerActivity a, String section, String tile) throws Exception {
        MapScreen.waitFor("the offers", () -> MapScreen.list(a, R.id.rcvhomepage) > 0);
        RecyclerView sections = a.findViewById(R.id.rcvhomepage);
        RecyclerView tiles = sections.findViewHolderForAdapterPosition(Shop.rowWith(sections, section)).itemView.findViewById(R.id.rvhomeitems);
        Screens.row(tiles, Shop.rowWith(tiles, tile), R.id.ivStoreImage);
        return Screens.next(a);
    }

    /** The item names of a group of the e-store's products. */
    private static List<String> group(RecyclerView groups, String name) {
        List<String> out = new java.util.ArrayList<>();
        for (com.renlaro.rider.mart.models.datamodels.ProductItem p : ((app.adapters.ProductItemAdapter) nested(groups, name).getAdapter()).getItems()) {
            out.add(p.getName());
        }
        return out;
    }

    private static RecyclerView nested(RecyclerView groups, String name) {
        return groups.findViewHolderForAdapterPosition(Shop.rowWith(groups, name)).itemView.findViewById(R.id.rcvStoreProduct1);
    }

    /** Taps the add button of an item in a group's sideways list, scrolled to it. */
    private static void add(RecyclerView groups, String name, String item) {
        RecyclerView items = nested(groups, name);
        int position = group(groups, name).indexOf(item);
        items.scrollToPosition(position);
        Screens.row(items, position, R.id.img_btnAddItem);
    }

    @Test
    public void aShopOnTheMapListsItsProductsByCategoryAndAddsThemToTheCart() throws Exception {
        MainDrawerActivity a = services("911000501");
        MapScreen.waitFor("the shops", () -> MapScreen.list(a, R.id.rcvStore) > 0);
        MapScreen.tapRow(a, R.id.rcvStore, 0);
        Activity shop = Screens.next(a);
        assertEquals(EProductActivity.class, shop.getClass());
        RecyclerView groups = shop.findViewById(R.id.rcvEProducts);
        assertTrue(Screens.runUntil(() -> groups.getAdapter() != null && Shop.rowWith(groups, "Groceries") >= 0));
        assertTrue(Shop.texts(shop).contains("Shoa Supermarket"));
        assertEquals(List.of("Rice 5 kg", "Teff flour 1 kg", "Cooking oil 1 L"), group(groups, "Groceries"));
        assertEquals(List.of("Bar soap", "Detergent 1 kg"), group(groups, "Household"));

        // the oil is marked sold out, the rice is not
        RecyclerView groceries = nested(groups, "Groceries");
        groceries.scrollToPosition(2);
        Screens.layOut(groceries);
        assertEquals(View.VISIBLE, groceries.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivSoldOut).getVisibility());
        groceries.scrollToPosition(0);
        Screens.layOut(groceries);
        assertEquals(View.GONE, groceries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSoldOut).getVisibility());

        add(groups, "Groceries", "Rice 5 kg");
        assertTrue(Screens.runUntil(() -> Shop.cartLines(shop) == 1));
        add(groups, "Household", "Bar soap");
        assertTrue(Screens.runUntil(() -> Shop.cartLines(shop) == 2));
        // the oil is out of stock: the shop refuses it and the screen says so
        add(groups, "Groceries", "Cooking oil 1 L");
        assertTrue(Screens.runUntil(() -> "Out of stock".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, Shop.cartLines(shop));
    }

    @Test
    public void anItemOfferShowsTheItemWithItsImagesOptionsAndSimilarItems() throws Exception {
        MainDrawerActivity a = services("911000502");
        Activity item = openOffer(a, "Deals of the day", "10% off Fresh juice at Habesha Kitchen");
        assertEquals(ItemDetailActivitynew.class, item.getClass());
        TextView price = item.findViewById(R.id.tvItemPrice);
        assertTrue(Screens.runUntil(() -> price.getText().toString().endsWith("60.00")));
        assertEquals("Fresh juice", ((TextView) item.findViewById(R.id.tvItemName)).getText().toString());

        // the second thumbnail becomes the shown image; the shown image opens the full-screen images
        RecyclerView thumbs = item.findViewById(R.id.rcvItemImages);
        thumbs.scrollToPosition(1);
        Screens.row(thumbs, 1, R.id.ivStoreImage);
        ViewPager pager = item.findViewById(R.id.vpItemImages);
        assertEquals(1, pager.getCurrentItem());
        pager.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 480);
        pager.getChildAt(0).findViewById(R.id.ivStoreImage).performClick();
        Intent images = shadowOf(item).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(List.of("mart/fresh_juice_1.jpg", "mart/fresh_juice_2.jpg"), images.getStringArrayListExtra("Images"));

        // Papaya (+5) instead of Avocado, then two toppings of at most two: Honey (+10), Lime (+5)
        RecyclerView options = item.findViewById(R.id.rcvItemSpecification);
        Screens.row(options, Shop.rowWith(options, "Papaya"), R.id.rbSingleSpecification);
        assertTrue(price.getText().toString().endsWith("65.00"));
        Screens.row(options, Shop.rowWith(options, "Honey"), R.id.rbMultipleSpecification);
        Screens.row(options, Shop.rowWith(options, "Lime"), R.id.rbMultipleSpecification);
        assertTrue(price.getText().toString(), price.getText().toString().endsWith("80.00"));
        // a third topping is one too many: it stays unticked and the price stays
        Screens.row(options, Shop.rowWith(options, "Chia seeds"), R.id.rbMultipleSpecification);
        assertTrue(price.getText().toString().endsWith("80.00"));
        RecyclerView.ViewHolder chia = options.findViewHolderForAdapterPosition(Shop.rowWith(options, "Chia seeds"));
        assertFalse(((android.widget.CompoundButton) chia.itemView.findViewById(R.id.rbMultipleSpecification)).isChecked());

        // similar items: the store's others, the juice's own category first; one opens its own detail
        RecyclerView similar = item.findViewById(R.id.rcvSimilarItems);
        assertTrue(Screens.runUntil(() -> similar.getAdapter() != null));
        List<String> others = MapScreen.rows(item, R.id.rcvSimilarItems);
        assertEquals(List.of("Buna (coffee)", "Doro Wat", "Beef Tibs", "Shiro"), others);
        similar.scrollToPosition(others.indexOf("Beef Tibs"));
        Screens.row(similar, others.indexOf("Beef Tibs"), 0);
        Activity tibs = Screens.next(item);
        assertTrue(Screens.runUntil(() -> "Beef Tibs".equals(((TextView) tibs.findViewById(R.id.tvItemName)).getText().toString())));
    }

    @Test
    public void aCategoryOfferListsItsItemsWithAFilterAndAnItemOpensItsStore() throws Exception {
        MainDrawerActivity a = services("911000503");
        Activity items = openOffer(a, "Shop by category", "Groceries at Shoa Supermarket");
        assertEquals(ItemsActivity.class, items.getClass());
        RecyclerView list = items.findViewById(R.id.rcvItems);
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null));
        assertEquals(List.of("Rice 5 kg", "Teff flour 1 kg", "Cooking oil 1 L"), names(list));

        // the oil is sold out: tapping it opens nothing
        Screens.row(list, Shop.rowWith(list, "Cooking oil 1 L"), 0);
        assertNull(shadowOf(items).getNextStartedActivity());

        // the filter lists the shop's categories with their counts; Household lists its two items
        ListView filter = items.findViewById(R.id.lvFilter);
        assertTrue(Screens.runUntil(() -> filter.getAdapter() != null && filter.getAdapter().getCount() == 2));
        assertTrue(Shop.texts(filter.getAdapter().getView(1, null, filter)).containsAll(List.of("Household", "2")));
        filter.performItemClick(null, 1, 0);
        assertTrue(Screens.runUntil(() -> names(list).equals(List.of("Bar soap", "Detergent 1 kg"))));

        // an item opens its store's menu at its category
        Screens.row(list, Shop.rowWith(list, "Bar soap"), 0);
        Activity store = Screens.next(items);
        assertEquals(StoreProductActivity.class, store.getClass());
        RecyclerView menu = store.findViewById(R.id.rcvStoreProduct);
        assertTrue(Screens.runUntil(() -> menu.getAdapter() != null && Shop.rowWith(menu, "Bar soap") >= 0));
        assertTrue(Shop.rowWith(menu, "Rice 5 kg") < 0);
        // Opened by an item, with no store parcelled, it offers no favourite toggle.
        assertEquals(View.GONE, store.findViewById(R.id.ivFavourites).getVisibility());

        // its allergies and contact row opens that page for the store
        store.findViewById(R.id.layout_allergies_contact).performClick();
        Intent allergies = shadowOf(store).getNextStartedActivity();
        assertEquals(AllergiesAndContactyActivity.class.getName(), allergies.getComponent().getClassName());
        assertEquals(JsonParser.parseString(store.getIntent().getStringExtra("store_data"))
                .getAsJsonObject().get("store_id").getAsString(), allergies.getStringExtra("store_id"));
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (List<String> row : Shop.rows(list)) {
            out.add(row.get(0));
        }
        return out;
    }
}
