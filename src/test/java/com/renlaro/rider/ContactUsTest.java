/*
 * Covers two complaint paths, each for a user signed in before the test, with complaints read back
 * from the host. The first opens the contact screen from the drawer's help action and checks the
 * intents for the messaging link, the page link and the dial action. It then shows that a comment
 * without a chosen title is refused, and that choosing a title files the complaint and returns to
 * the drawer. The second opens the rude-driver report with trip extras, refuses an empty
 * description, and checks that the stored text appends the driver and trip details.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.gson.JsonObject;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us from the bottom navigation (call, WhatsApp, page, a complaint) and the driver-was-rude report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ContactUsTest {
    private Host host;
    /**
     * Kept so the stored complaints can be read back for this account.
     */
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        userId = host.signedInUser("911000403", "Abebe").get("user_id").getAsString();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Waits until the activity has started something, then takes that intent off the queue, so
     * each call sees the next intent started.
     */
    private static Intent started(Activity a) throws InterruptedException {
        assertTrue(Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theContactsOpenTheirAppsAndAComplaintIsFiled() throws Exception {
        Activity drawer = host.launch(SplashScreenActivity.class, null);
        drawer.findViewById(R.id.action_help).performClick();
        // The contact screen is launched from the intent the drawer started, not built on its own.
        Activity contact = host.launch(ContactUsActivity.class, started(drawer));
        assertTrue(Screens.visibleTexts(contact).contains("Abebe Tester"));

        contact.findViewById(R.id.ivConWhatsApp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=251911000000", started(contact).getDataString());
        contact.findViewById(R.id.ivConFB).performClick();
        assertEquals("https://www.facebook.example/rider.et", started(contact).getDataString());
        contact.findViewById(R.id.ivConCallCenter).performClick();
        Intent call = started(contact);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertTrue(call.getDataString().startsWith("tel:"));

        EditText comment = contact.findViewById(R.id.etComplainceComment);
        comment.setText("The driver took a long detour.");
        contact.findViewById(R.id.btnComplainceDone).performClick();
        // Only a comment is given and no title has been picked yet, so the send is refused with
        // the title error.
        assertEquals(contact.getString(R.string.text_complain_title_error), ShadowToast.getTextOfLatestToast());

        contact.findViewById(R.id.llComplaince).performClick();
        // Picks the first issue in the list dialog, which fills the title field checked next.
        Screens.tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvComplaince), 0);
        assertEquals("Driver behaviour", ((TextView) contact.findViewById(R.id.tvComplainceTitle)).getText().toString());
        contact.findViewById(R.id.btnComplainceDone).performClick();
        // A successful send starts the drawer again.
        assertEquals(MainDrawerActivity.class.getName(), started(contact).getComponent().getClassName());
        assertEquals("Your complaint was sent.", ShadowToast.getTextOfLatestToast());
        // The complaint filed here is the first one stored for this user, hence index 0.
        JsonObject complaint = host.call("control_user", "user_id", userId).getAsJsonArray("complaints").get(0).getAsJsonObject();
        assertEquals("Driver behaviour", complaint.get("issue_title").getAsString());
        assertEquals("The driver took a long detour.", complaint.get("issue_text").getAsString());
    }

    @Test
    public void aRudeDriverIsReportedWithTheTrip() throws Exception {
        // The screen is opened with these extras; the name it shows and the text it stores come
        // from them.
        Intent report = new Intent().putExtra("type", "0").putExtra("trip_id", "trip-77")
                .putExtra("provider", "Kebede Alemu").putExtra("phone", "911222333").putExtra("picture", "");
        Activity rude = host.launch(MyDriverWasRudelActivity.class, report);
        assertTrue(Screens.visibleTexts(rude).contains("Kebede Alemu"));
        rude.findViewById(R.id.btSendMessage).performClick();
        assertEquals(rude.getString(R.string.text_driver_rude_describe), ShadowToast.getTextOfLatestToast());

        ((EditText) rude.findViewById(R.id.etIssue)).setText("He shouted at me.");
        rude.findViewById(R.id.btSendMessage).performClick();
        // The screen finishes after the complaint is sent, so this wait covers the round trip
        // before the toast is checked.
        assertTrue(Screens.runUntil(rude::isFinishing));
        assertEquals("Your complaint was sent.", ShadowToast.getTextOfLatestToast());
        JsonObject complaint = host.call("control_user", "user_id", userId).getAsJsonArray("complaints").get(0).getAsJsonObject();
        assertEquals(rude.getString(R.string.text_driver_rude), complaint.get("issue_title").getAsString());
        // The stored text is the typed text, then " Provider = ", the driver's name and phone, " ,
        // TRIPID = " and the trip id. The double space is part of the stored text.
        assertEquals("He shouted at me. Provider = Kebede Alemu 911222333 ,  TRIPID = trip-77",
                complaint.get("issue_text").getAsString());
    }
}
