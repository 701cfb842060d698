/*
 * Signs in one rider, parses the settings the server returns, then launches PromotionsActivtiy
 * with an intent that carries a place: coordinates as strings plus city and country names. The
 * single test compares the place at Host.LAT/Host.LNG with a place at 0,0 in an unknown country.
 * The city's discount and referral bonus must show for the first, while the second gets no
 * discount and a bonus of 0.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;

import app.network2.ResponseParser;
import app.util.AppPreferences;
import harness.Host;
import harness.Screens;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Promotions for the place the drawer hands in (getuserpromotions 37). */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        host.signedInUser("911000406", "Abebe");
        AppPreferences prefs = AppPreferences.getInstance(host.app);
        // The user id and token come from AppPreferences as signedInUser left them, and the parsed
        // settings are stored before any launch.
        ResponseParser.getInstance().parseSettings(host.call("getsettingdetailuser", "type", 1,
                "user_id", prefs.getUserId(), "token", prefs.getToken()).toString());
    }

    @After
    public void stop() {
        host.close();
    }

    private Activity promotionsAt(double lat, double lng, String city, String country) throws Exception {
        // Latitude and longitude travel as strings, and the same city name fills both subAdminCity
        // and city.
        Intent intent = new Intent().putExtra("latitude", String.valueOf(lat)).putExtra("longitude", String.valueOf(lng))
                .putExtra("subAdminCity", city).putExtra("city", city).putExtra("country", country);
        return host.launch(PromotionsActivtiy.class, intent);
    }

    @Test
    public void showsTheCitysDiscountAndReferralBonus() throws Exception {
        Activity promotions = promotionsAt(Host.LAT, Host.LNG, "Addis Ababa", "Ethiopia");
        List<String> texts = Screens.visibleTexts(promotions);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("10%", "10% bonus", "Up to ETB 80 off",
                "You get ETB 30 for each friend who signs up with your code.")));

        // A place with no promotions shows no "10%", and the referral text falls to a bare 0 with
        // no currency.
        List<String> nowhere = Screens.visibleTexts(promotionsAt(0, 0, "Nowhere", "Atlantis"));
        assertFalse(nowhere.toString(), nowhere.contains("10%"));
        assertTrue(nowhere.toString(), nowhere.contains("You get 0 for each friend who signs up with your code."));
    }
}
