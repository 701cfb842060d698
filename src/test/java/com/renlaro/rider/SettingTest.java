/*
 * Each test signs in one rider and reaches SettingActivity through openSettings: the splash
 * screen, the profile tab, then the Settings entry, with Screens.next taking each started
 * activity. The first test checks that a sound switch keeps its state across a fresh launch, then
 * sets a home place through a dialog and removes it. It reads each result both on screen and in
 * the server's home_address. The second opens AddEmailActivity from the settings, checks that a
 * bad address leaves the server's email empty, and that a good one is stored at the server and in
 * AppPreferences.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: the sound switches are kept; the home place is set, then removed at the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class SettingTest {
    private Host host;
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        userId = host.signedInUser("911000402", "Abebe").get("user_id").getAsString();
    }

    @After
    public void stop() {
        host.close();
    }

    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The launcher, the profile tab, Settings. */
    private Activity openSettings() throws Exception {
        Activity drawer = host.launch(SplashScreenActivity.class, null);
        drawer.findViewById(R.id.action_proflie).performClick();
        Activity profile = Screens.next(drawer);
        profile.findViewById(R.id.tvSettings).performClick();
        return Screens.next(profile);
    }

    @Test
    public void soundSwitchesAreKeptAndTheHomePlaceIsSetAndRemoved() throws Exception {
        Activity settings = openSettings();
        assertEquals(SettingActivity.class, settings.getClass());
        ((CompoundButton) settings.findViewById(R.id.switchTripStatusSound)).setChecked(false);
        settings.finish();
        settings = host.launch(SettingActivity.class, null);
        assertFalse(((CompoundButton) settings.findViewById(R.id.switchTripStatusSound)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchDriverArrivedSound)).isChecked());
        // With no home set, the row offers to add one and the delete control is hidden.
        assertEquals(settings.getString(R.string.text_add_home), view(settings, R.id.tvSettingHome).getText().toString());
        assertFalse(view(settings, R.id.tvDeleteHome).isShown());

        settings.findViewById(R.id.llSettingHome).performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        // Confirming an empty address shows the error inside the dialog and keeps it open.
        place.findViewById(R.id.btnYes).performClick();
        assertEquals(settings.getString(R.string.msg_enter_address),
                ((TextView) place.findViewById(R.id.tvAddLocationError)).getText().toString());
        ((EditText) place.findViewById(R.id.etAddress)).setText("Edna Mall");
        place.findViewById(R.id.btnYes).performClick();
        // The lambdas need an effectively final variable, and settings was reassigned above.
        Activity shown = settings;
        assertTrue(Screens.runUntil(() -> view(shown, R.id.tvDeleteHome).isShown()));
        assertEquals("Edna Mall", view(settings, R.id.tvSettingHome).getText().toString());
        // The check allows more text after the place name in the stored address.
        assertTrue(host.call("control_user", "user_id", userId).get("home_address").getAsString().startsWith("Edna Mall"));

        settings.findViewById(R.id.tvDeleteHome).performClick();
        // Removal finishes asynchronously, so the test waits for the delete control to hide.
        assertTrue(Screens.runUntil(() -> !view(shown, R.id.tvDeleteHome).isShown()));
        assertEquals(settings.getString(R.string.text_add_home), view(settings, R.id.tvSettingHome).getText().toString());
        // After removal the server keeps an empty string for home_address.
        assertEquals("", host.call("control_user", "user_id", userId).get("home_address").getAsString());
    }

    @Test
    public void anEmailIsSetUpFromTheSettingsAndABadOneRefused() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.tvSetUpEmail).performClick();
        Activity email = Screens.next(settings);
        assertEquals(AddEmailActivity.class, email.getClass());
        ((EditText) email.findViewById(R.id.etEmail)).setText("abebe@");
        email.findViewById(R.id.btnSubmit).performClick();
        assertEquals(email.getString(R.string.msg_enter_valid_email), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused address never reached the server.
        assertEquals("", host.call("control_user", "user_id", userId).get("email").getAsString());

        ((EditText) email.findViewById(R.id.etEmail)).setText("abebe@example.com");
        email.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Screens.runUntil(email::isFinishing));
        com.google.gson.JsonObject user = host.call("control_user", "user_id", userId);
        assertEquals("abebe@example.com", user.get("email").getAsString());
        // Setting an email leaves the first name unchanged.
        assertEquals("Abebe", user.get("first_name").getAsString());
        assertEquals("abebe@example.com", app.util.AppPreferences.getInstance(email).getEmail());
    }
}
