/*
 * Tests of the main drawer as the splash opens it for a signed-in user. drawer() signs in and
 * launches through the splash. openMenu taps the toolbar's button and draws the window until the
 * drawer is open, then reads the row titles; openFromMenu and openMenu are static so other tests
 * can use them, as HistoryTest does. The tests cover a menu and tabs built from the server's
 * settings, approval pushes that show or close a dialog whose logout clears the server token, and
 * reopening the app on a running trip or on the rating for an ended one.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.map.MapFragment;
import app.util.AppPreferences;

import com.feres.user.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.ConfirmDialog;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main drawer as the start opens it with a session: menu and tabs from the settings, the admin's decision, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class MainDrawerTest {
    private Host host;
    private JsonObject user;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    /** Signed in earlier; the start from the launcher (the splash fetches and stores the settings). */
    private Activity drawer(String phone) throws Exception {
        user = host.signedInUser(phone, "Abebe");
        Activity drawer = host.launch(SplashScreenActivity.class, null);
        assertEquals(MainDrawerActivity.class, drawer.getClass());
        return drawer;
    }

    /** Runs the looper with the screen drawn each round, as the display does (the drawer slides when drawn). */
    private static boolean drawnUntil(Activity a, BooleanSupplier until) throws InterruptedException {
        // The bitmap is 1×1 because its pixels are never read; only the draw call, which lets the
        // drawer slide, matters.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        return Screens.runUntil(() -> {
            a.getWindow().getDecorView().draw(canvas);
            return until.getAsBoolean();
        });
    }

    /** Taps the toolbar's menu button and returns the drawer's rows' titles once it is open. */
    static List<String> openMenu(Activity drawer) throws InterruptedException {
        Toolbar bar = drawer.findViewById(R.id.appToolbar);
        // Every ImageButton in the toolbar is clicked; the navigation button is one of them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        DrawerLayout layout = drawer.findViewById(R.id.DrawerLayout);
        assertTrue(drawnUntil(drawer, () -> layout.isDrawerOpen(Gravity.START)));
        RecyclerView list = drawer.findViewById(R.id.listViewDrawer);
        List<String> titles = new ArrayList<>();
        // Child 0 is skipped, so title k sits at child k + 1; openFromMenu and the tests add that
        // 1 back when tapping.
        for (int i = 1; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvDrawerItemTitle)).getText().toString());
        }
        return titles;
    }

    /** From the start's main screen: opens the menu, taps the row with this title; the screen it opens, shown. */
    static Activity openFromMenu(Activity drawer, String title) throws InterruptedException {
        // A title not in the menu gives indexOf -1, so row 0 would be tapped.
        Screens.tapRow(drawer.findViewById(R.id.listViewDrawer), openMenu(drawer).indexOf(title) + 1);
        DrawerLayout layout = drawer.findViewById(R.id.DrawerLayout);
        // Waits until the drawer is fully off screen before looking for the started screen.
        assertTrue(drawnUntil(drawer, () -> !layout.isDrawerVisible(Gravity.START)));
        Screens.runUntil(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        return Screens.next(drawer);
    }

    /**
     * Returns the class name of the next started activity and takes it off the queue, or null if
     * none appears before runUntil gives up.
     */
    private static String started(Activity a) throws InterruptedException {
        Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theMenuComesFromTheSettingsAndItsItemsAndTabsOpenTheirScreens() throws Exception {
        Activity drawer = drawer("911000501");
        // The map fragment is attached asynchronously, so it is polled by its tag.
        assertTrue(Screens.runUntil(() -> ((AppCompatActivity) drawer).getSupportFragmentManager()
                .findFragmentByTag("MapFragment") instanceof MapFragment));

        List<String> menu = openMenu(drawer);
        // The first four rows come from the settings; subList allows further rows after them.
        assertEquals(List.of("Pre-orders", "eBirr", "Feres Miles", "History"), menu.subList(0, 4));
        // Child 3 holds title index 2, "Feres Miles", which opens the points screen.
        Screens.tapRow(drawer.findViewById(R.id.listViewDrawer), 3);
        DrawerLayout layout = drawer.findViewById(R.id.DrawerLayout);
        assertTrue(drawnUntil(drawer, () -> !layout.isDrawerVisible(Gravity.START)));
        assertEquals(PointsDisplayActivtiy.class.getName(), started(drawer));

        ((BottomNavigationView) drawer.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_help);
        assertEquals(ContactUsActivity.class.getName(), started(drawer));
    }

    @Test
    public void withoutTheCardInTheSettingsMenuNeitherMenuNorTabsOfferEbirr() throws Exception {
        // Settings with only a miles entry and a help entry; the menu then shows those two and an
        // empty last title, and the bottom bar has no eBirr item.
        host.call("control_settings", "app_menus",
                "[{\"title\":\"Miles\",\"icon\":\"wallet_miles\"},{\"title\":\"Help\",\"icon\":\"help\"}]");
        Activity drawer = drawer("911000502");
        assertEquals(List.of("Feres Miles", drawer.getString(R.string.text_contact_us), ""), openMenu(drawer));
        assertNull(((BottomNavigationView) drawer.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_ebirr));
    }

    @Test
    public void theAdminsDecisionReachesTheScreenAndTheAlertsLogoutEndsTheSession() throws Exception {
        Activity drawer = drawer("911000503");
        String userId = user.get("user_id").getAsString();
        // The device token lets the host deliver this user's pushes.
        String device = user.get("device_token").getAsString();

        host.call("control_admin_approval", "user_id", userId, "approved", false);
        // Exactly one push is expected for a single decision.
        assertEquals(1, host.deliverPushes(device));
        assertTrue(Screens.runUntil(() -> Screens.shown(ConfirmDialog.class) != null));
        assertEquals(drawer.getString(R.string.msg_under_review),
                ((TextView) Screens.shown(ConfirmDialog.class).findViewById(R.id.tvDialogMessage)).getText().toString());

        // Approval closes the under-review dialog.
        host.call("control_admin_approval", "user_id", userId, "approved", true);
        host.deliverPushes(device);
        assertTrue(Screens.runUntil(() -> Screens.shown(ConfirmDialog.class) == null));

        // Declined again; the dialog's "no" button logs out, opening MainActivity, and the server
        // record loses its token.
        host.call("control_admin_approval", "user_id", userId, "approved", false);
        host.deliverPushes(device);
        assertTrue(Screens.runUntil(() -> Screens.shown(ConfirmDialog.class) != null));
        Screens.shown(ConfirmDialog.class).findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(), started(drawer));
        assertNull(host.call("control_user", "user_id", userId).get("token"));
    }

    @Test
    public void aTripRunningWhenTheAppClosedReopensOnTheTripScreenAndAnEndedOneOnTheRating() throws Exception {
        user = host.signedInUser("911000504", "Abebe");
        // Only accepted before the launch, so the trip is still running when the splash opens.
        String trip = host.call("createtrip", "user_id", user.get("user_id").getAsString(), "token",
                user.get("token").getAsString(), "latitude", Host.LAT, "longitude", Host.LNG,
                "service_type_id", "Economy").get("trip_id").getAsString();
        host.call("control_driver_accept", "trip_id", trip);
        // As the map left it when it booked the trip.
        AppPreferences.getInstance(host.app).markTripStarted();
        AppCompatActivity drawer = (AppCompatActivity) host.launch(SplashScreenActivity.class, null);
        // A running trip reopens with tripFragment attached.
        assertTrue(Screens.runUntil(() -> drawer.getSupportFragmentManager().findFragmentByTag("tripFragment") != null));

        // The trip is driven to its end on the server, so the next launch from the splash opens
        // FeedbackFragment for the rating.
        for (String step : new String[] {"control_driver_arrive", "control_driver_start", "control_driver_end"}) {
            host.call(step, "trip_id", trip);
        }
        AppCompatActivity again = (AppCompatActivity) host.launch(SplashScreenActivity.class, null);
        assertTrue(Screens.runUntil(() -> again.getSupportFragmentManager().findFragmentByTag("FeedbackFragment") != null));
    }
}
