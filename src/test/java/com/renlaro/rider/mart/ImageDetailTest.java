/*
 * Opens a store's product dialog, taps its image to open the full-screen image viewer, pages to
 * the second image and closes the viewer. The pager inside the dialog is measured and laid out by
 * hand so that its image view exists and can be clicked.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.feres.user.R;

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

/** Job 8: a product's images full screen, from the product's dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ImageDetailTest {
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

    @Test
    public void aProductsImagesPageFullScreenAndClose() throws Exception {
        Shop.atMap(host, "911000371", Shop.NOON);
        Activity product = Shop.openStore(Shop.stores(host, "Food"), "Habesha Kitchen");
        RecyclerView items = product.findViewById(R.id.rcvStoreProduct);
        // Waits for the store's items to load before looking up the row.
        assertTrue(Screens.runUntil(() -> Shop.rowWith(items, "Doro Wat") >= 0));
        // Tapping the product's row opens its dialog.
        Screens.row(items, Shop.rowWith(items, "Doro Wat"), R.id.product_lay_view);
        Dialog dish = Screens.dialog();
        ViewPager photos = dish.findViewById(R.id.vwPagerDealsOfTheDayAds);
        // A raw 1080 taken as a measure spec carries the UNSPECIFIED mode with size 1080; with the
        // layout that follows, it makes the pager create its first page.
        photos.measure(1080, 1080);
        photos.layout(0, 0, 1080, 1080);
        photos.findViewById(R.id.ivAddImage).performClick();

        // Tapping the image starts the full-screen viewer.
        Activity full = Screens.next(product);
        assertEquals(ImageDetailActivity.class, full.getClass());
        ViewPager pager = full.findViewById(R.id.vwPagerDetailImages);
        // Two images give two pages and one dot per page.
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = full.findViewById(R.id.llDots);
        assertEquals(2, dots.getChildCount());
        // The second page marks the second dot.
        pager.setCurrentItem(1, false);
        // The selected dot is told apart by its text colour.
        assertTrue(Screens.runUntil(() -> ((android.widget.TextView) dots.getChildAt(1)).getCurrentTextColor()
                != ((android.widget.TextView) dots.getChildAt(0)).getCurrentTextColor()));
        full.findViewById(R.id.imClose).performClick();
        // The close button finishes the viewer.
        assertTrue(full.isFinishing());
    }
}
