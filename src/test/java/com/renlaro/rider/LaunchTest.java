/*
 * Starts the app from SplashScreenActivity and checks where it lands: registration without a
 * session, and the main drawer once a signed-in user exists on the test server.
 */
package com.renlaro.rider;

import android.app.Activity;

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

/** The app from its launcher activity, as the start harness runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class LaunchTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void withoutASessionTheSplashOpensRegistration() throws Exception {
        // No user is signed in, so the splash goes to registration.
        Activity shown = host.launch(SplashScreenActivity.class, null);
        assertEquals(RegisterActivity.class, shown.getClass());
        // The visible texts serve as the failure message, so a miss shows what was on screen.
        assertTrue(Screens.visibleTexts(shown).toString(),
                Screens.visibleTexts(shown).contains("Enter your mobile number"));
    }

    @Test
    public void withASessionTheSplashFetchesTheSettingsAndOpensTheMainDrawer() throws Exception {
        host.signedInUser("911000111", "Abebe");
        Activity shown = host.launch(SplashScreenActivity.class, null);
        assertEquals(MainDrawerActivity.class, shown.getClass());
    }
}
