/*
 * Tests the logged-out landing screen, MainActivity, launched in a new task the way logout opens
 * it. Map, geocoder and Play Services shadows stand in for those services so the screen can start.
 * The test checks the version label, the country code that fills in asynchronously, and that both
 * sign-in and register open RegisterActivity. It then walks the language dialog: choosing the
 * language already in use closes the dialog and keeps the screen, while choosing Amharic stores
 * "am", finishes the screen and restarts through the splash into registration shown in Amharic.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;

import com.feres.user.R;
import com.renlaro.rider.components.LanguageSelectionDialog;

import harness.Host;
import harness.Screens;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;
import harness.ShadowPlayServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logged-out landing (MainActivity, as logout opens it): version, country, and the language. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class, ShadowPlayServices.class})
public class LandingTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Row 0 is the language in use (English) and row 1 is Amharic, as the assertions that follow
    // show.
    private static void chooseLanguage(int row) {
        LanguageSelectionDialog dialog = Screens.shown(LanguageSelectionDialog.class);
        Screens.tapRow((RecyclerView) dialog.findViewById(R.id.rcvCountryCode), row);
    }

    @Test
    public void showsTheVersionAndCountryAndAnotherLanguageRestartsTheAppInIt() throws Exception {
        Intent landing = new Intent(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity main = host.launch(MainActivity.class, landing);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Version 1.0", text(main, R.id.tvVersion));
        // The country code is filled in asynchronously, so it is polled.
        assertTrue(Screens.runUntil(() -> text(main, R.id.tvCountryCode).equals("+251")));
        assertEquals("Continue in English", text(main, R.id.tvLanguage));
        for (int link : new int[] {R.id.tvSingIn, R.id.tvRegister}) { // both go to the phone number
            // getNextStartedActivity takes each intent off the queue, so the second link's check
            // cannot see the first link's intent.
            main.findViewById(link).performClick();
            assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The language in use again: nothing restarts.
        main.findViewById(R.id.tvLanguage).performClick();
        chooseLanguage(0);
        // The dialog is gone after a choice, and with the same language the screen is not
        // finishing.
        assertNull(Screens.shown(LanguageSelectionDialog.class));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.tvLanguage).performClick();
        chooseLanguage(1);
        // A different language finishes the screen and stores its code in the preferences.
        assertTrue(main.isFinishing());
        assertEquals("am", AppPreferences.getInstance(host.app).getLanguageCode());
        // peek leaves the restart intent queued for Screens.next.
        Intent restart = shadowOf(main).peekNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        Activity first = Screens.next(main);
        assertEquals(RegisterActivity.class, first.getClass());
        // The first screen after the restart has its resources in Amharic.
        assertEquals("am", first.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
