/*
 * Each test signs in one rider with 150 points and reaches ProfileActivity through openProfile:
 * the splash screen, a click on the profile tab, then a launch of the intent that click started.
 * Robolectric records started activities rather than running them, so started() waits for the next
 * recorded intent and the test launches it through the host itself. The delete and log-out paths
 * check three places: the MainActivity intent, the token at the server and the token kept in
 * AppPreferences. The language and edit tests check the intent they start or the server record
 * they change.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the bottom navigation: the user and points, language, delete account, edit profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ProfileTest {
    private Host host;
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        userId = host.signedInUser("911000401", "Abebe").get("user_id").getAsString();
        host.call("control_points", "user_id", userId, "points", 150);
    }

    @After
    public void stop() {
        host.close();
    }

    /** The main drawer, then the profile tab of its bottom navigation. */
    private Activity openProfile() throws Exception {
        Activity drawer = host.launch(SplashScreenActivity.class, null);
        // The splash launch returns the activity whose bottom navigation holds action_proflie, and
        // this click is expected to start ProfileActivity.
        drawer.findViewById(R.id.action_proflie).performClick();
        Intent profile = started(drawer);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        return host.launch(ProfileActivity.class, profile);
    }

    private static Intent started(Activity a) throws InterruptedException {
        // Waits because the start can follow background work. peek leaves the intent in place and
        // get then removes it, so each call takes exactly one start.
        assertTrue(Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndPointsAndDeleteAccountEndsTheSession() throws Exception {
        Activity profile = openProfile();
        // The points text loads asynchronously, and only its " 150" ending is checked, so any
        // label before it may vary.
        assertTrue(Screens.runUntil(() -> text(profile, R.id.tvtotalPoints).endsWith(" 150")));
        assertEquals("Abebe", text(profile, R.id.tvProfileFirstName));
        // The country code and the number are shown joined by one space.
        assertEquals("+251 911000401", text(profile, R.id.etProfileContactNumber));

        profile.findViewById(R.id.llWallet).performClick();
        // The wallet row's intent is launched by hand, and for this rider the screen shows its
        // wallet-off state with the registration option.
        Activity wallet = host.launch(PaymentActivity.class, started(profile));
        assertTrue(Screens.visibleTexts(wallet).toString(), Screens.visibleTexts(wallet).containsAll(List.of("Wallet off", "Register for eBirr")));

        profile.findViewById(R.id.tvDeleteAccount).performClick();
        // Declining the dialog keeps the session, so the server still holds a token.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertNotNull(host.call("control_user", "user_id", userId).get("token").getAsString());

        profile.findViewById(R.id.tvDeleteAccount).performClick();
        // Confirming must start MainActivity, drop the token field at the server and clear the
        // local token.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(MainActivity.class.getName(), started(profile).getComponent().getClassName());
        assertFalse(host.call("control_user", "user_id", userId).has("token"));
        // Null and empty both count, since either means no token is stored.
        assertTrue(AppPreferences.getInstance(profile).getToken() == null
                || AppPreferences.getInstance(profile).getToken().isEmpty());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        Activity profile = openProfile();
        profile.findViewById(R.id.btnLogOut).performClick();
        assertEquals(MainActivity.class.getName(), started(profile).getComponent().getClassName());
        assertFalse(host.call("control_user", "user_id", userId).has("token"));
        assertTrue(AppPreferences.getInstance(profile).getToken() == null
                || AppPreferences.getInstance(profile).getToken().isEmpty());
    }

    @Test
    public void aNewLanguageRestartsTheAppInIt() throws Exception {
        Activity profile = openProfile();
        profile.findViewById(R.id.tvLanguage).performClick();
        // Row 1 of the language list is expected to give Amharic ("am"), which the restarted
        // splash screen must carry in its configuration.
        Screens.tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvCountryCode), 1);
        // The profile finishes itself and starts the splash screen, rather than restyling in
        // place.
        assertTrue(profile.isFinishing());
        Intent splash = started(profile);
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        Activity restarted = host.launch(SplashScreenActivity.class, splash);
        assertEquals("am", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void editProfileNeedsAFirstNameAndAValidEmail() throws Exception {
        Activity profile = openProfile();
        // Tapping the name field opens EditProfileActivity rather than editing in place.
        profile.findViewById(R.id.etProfileFirstName).performClick();
        Activity edit = host.launch(EditProfileActivity.class, started(profile));
        EditText first = edit.findViewById(R.id.etProfileFirstName);
        EditText email = edit.findViewById(R.id.etEmail);
        // A single space fails the name check, so a blank name counts as missing.
        first.setText(" ");
        edit.findViewById(R.id.btnSubmit).performClick();
        assertEquals(edit.getString(R.string.msg_enter_name), ShadowToast.getTextOfLatestToast());
        first.setText("Almaz");
        // "almaz@" has no domain, and after the refusal the server still holds "Abebe", so nothing
        // was saved.
        email.setText("almaz@");
        edit.findViewById(R.id.btnSubmit).performClick();
        assertEquals(edit.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertEquals("Abebe", host.call("control_user", "user_id", userId).get("first_name").getAsString());

        email.setText("almaz@example.com");
        edit.findViewById(R.id.btnSubmit).performClick();
        // A valid submit finishes the edit screen once saved, and the new name must appear both at
        // the server and in AppPreferences.
        assertTrue(Screens.runUntil(edit::isFinishing));
        JsonObject user = host.call("control_user", "user_id", userId);
        assertEquals("Almaz", user.get("first_name").getAsString());
        assertEquals("almaz@example.com", user.get("email").getAsString());
        assertEquals("Almaz", AppPreferences.getInstance(edit).getFirstName());
    }
}
