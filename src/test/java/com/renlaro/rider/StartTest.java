/*
 * Robolectric tests of SplashScreenActivity for a rider already signed in. Backend settings
 * fetched during launch decide whether UpdateDialog appears, with its version and message, and
 * whether closing it ends the app or goes on. AddUserNameDialog appears when the stored name is
 * the placeholder. MainDrawerActivity is started only after these dialogs are dealt with. Each
 * test sets the backend state before launching.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.network2.ResponseParser;

import com.feres.user.R;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.AddUserNameDialog;
import com.renlaro.rider.components.UpdateDialog;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with a session: the settings fetch, the update dialog and the name dialog before the main drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class StartTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    private Intent started(Activity a) throws InterruptedException {
        // Returns null if no start is recorded within runUntil's limit; the forced-update test
        // relies on that null.
        Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aNewerVersionAsksToUpdateAndUpdateOpensTheStoreListing() throws Exception {
        host.signedInUser("911000401", "Abebe");
        // Version "1.4" with a message makes the dialog appear.
        host.call("control_settings", "android_user_app_version_code", "1.4",
                "android_user_app_version_message", "Faster booking");
        Activity splash = host.launch(SplashScreenActivity.class, null);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        UpdateDialog update = Screens.shown(UpdateDialog.class);
        // The title is built as " v" + version + " ?".
        assertEquals(" v1.4 ?", ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Faster booking", ((TextView) update.findViewById(R.id.tvDialogMessage)).getText().toString());

        update.findViewById(R.id.btnYes).performClick();
        // Yes opens the store listing for the app's package through a market: URI and finishes the
        // splash.
        assertEquals("market://details?id=com.feres.user", started(splash).getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closingAForcedUpdateEndsTheAppAndClosingAnOptionalOneGoesOn() throws Exception {
        host.signedInUser("911000402", "Abebe");
        // A forced update: cancelling must end the app instead of going on.
        host.call("control_settings", "android_user_app_version_code", "2.0", "android_user_app_force_update", true);
        Activity splash = host.launch(SplashScreenActivity.class, null);
        Screens.shown(UpdateDialog.class).findViewById(R.id.btnCancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(started(splash));

        // The same version made optional: cancelling now leads to the main drawer.
        host.call("control_settings", "android_user_app_force_update", false);
        Activity again = host.launch(SplashScreenActivity.class, null);
        Screens.shown(UpdateDialog.class).findViewById(R.id.btnCancel).performClick();
        assertEquals(MainDrawerActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void thePlaceholderNameIsReplacedBeforeTheMainDrawer() throws Exception {
        // Known to the server under the placeholder name, e.g. from a sign-up elsewhere.
        JsonObject user = host.signedInUser("911000403", "Feres");
        JsonObject placeholder = host.form("userupdate", Map.of("user_id", user.get("user_id").getAsString(),
                "token", user.get("token").getAsString(), "first_name", "Feres", "last_name", "User"));
        // Feeding the userupdate answer to ResponseParser stores the placeholder name on the
        // device too, which is what the splash checks.
        ResponseParser.getInstance().parseLogin(placeholder.toString(), 0);

        Activity splash = host.launch(SplashScreenActivity.class, null);
        AddUserNameDialog names = Screens.shown(AddUserNameDialog.class);
        assertNotNull(names);
        EditText name = names.findViewById(R.id.etName);
        // An empty name is refused with msg_enter_name.
        names.findViewById(R.id.btnAdd).performClick();
        assertEquals(splash.getString(R.string.msg_enter_name), ShadowToast.getTextOfLatestToast());
        name.setText("Feres User");
        names.findViewById(R.id.btnAdd).performClick();
        // Typing the placeholder name itself is refused with its own message.
        assertEquals(splash.getString(R.string.msg_name_not_same_to_feres_user), ShadowToast.getTextOfLatestToast());

        name.setText("Selam Tadesse");
        names.findViewById(R.id.btnAdd).performClick();
        assertEquals(MainDrawerActivity.class.getName(), started(splash).getComponent().getClassName());
        JsonObject stored = host.call("control_user", "user_id", user.get("user_id").getAsString());
        assertEquals("Selam Tadesse", stored.get("first_name").getAsString());
        // The whole name goes to first_name and last_name is cleared.
        assertEquals("", stored.get("last_name").getAsString());
    }
}
