/*
 * Seeds two riders, the second signed in last with 120 miles and 30 pending, then drives
 * PointsDisplayActivtiy and its menu rows through the Screens helpers and checks balances at the
 * server with control calls. settings() has to run before each launch, because it stores the
 * feature switches the way the splash screen does, and the Kenyan test shows the menu following
 * them. The transfer tests go through transferDialog, which opens the dialog, fills the phone and
 * amount and taps its submit button. The donation test reaches the screen through the main drawer,
 * then opens the charity list from a menu row.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.network2.ResponseParser;
import app.util.AppPreferences;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The miles screen: balance, pending miles, the menu by country and switches, the transfer of miles and the donation to a charity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class PointsDisplayTest {
    private Host host;
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        // The app runs as the rider signed in last: transferring to 0911000201 is refused as the
        // rider's own number, while this rider exists only as a recipient.
        host.signedInUser("911000202", "Bekele");
        userId = host.signedInUser("911000201", "Almaz").get("user_id").getAsString();
        // 120 is both the balance and the transferable amount that later asserts name, and 30 is
        // the pending figure shown beside it.
        host.call("control_points", "user_id", userId, "points", 120, "pending_point", 30);
    }

    @After
    public void stop() {
        host.close();
    }

    /** The settings as the splash screen fetches and stores them (the feature switches). */
    private void settings(Object... switches) throws Exception {
        // The switches are alternating name and value pairs, sent to the server first so that the
        // settings fetched next already carry them.
        host.call("control_settings", switches);
        AppPreferences prefs = AppPreferences.getInstance(host.app);
        // The raw settings JSON goes to the app's parser as a string, the same path the splash
        // screen uses to store it.
        ResponseParser.getInstance().parseSettings(host.call("getsettingdetailuser", "type", 1,
                "user_id", userId, "token", prefs.getSessionToken()).toString());
    }

    private static RecyclerView menu(Activity miles) {
        return miles.findViewById(R.id.miles_recycler_view);
    }

    @Test
    public void showsTheBalancePendingMilesReferralCreditAndTheMenuLeadsToCashOut() throws Exception {
        // Only this test seeds referral credit, which brings in the "Referral credit" 40 row and
        // hides the invite text.
        host.call("control_points", "user_id", userId, "pending_referral_point", 40);
        settings();
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        List<String> texts = Screens.visibleTexts(miles);
        // Passing the whole text list as the message prints the screen's contents if the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("120", "30", "Take 1 more ride to activate your miles.",
                "Referral credit", "40", "Mobile cards", "History", "Cash out", "Transfer")));
        assertTrue(texts.toString(), !texts.contains("Invite your friends and earn miles when they ride."));
        // By the order of the labels above, row 2 is Cash out, and the cash-out screen must
        // receive the 120 balance as its point extra.
        Screens.row(menu(miles), 2, 0);
        Activity cash = Screens.next(miles);
        assertEquals(ExchangePointsToCashActivity.class, cash.getClass());
        assertEquals(120, cash.getIntent().getIntExtra("point", 0));
    }

    /** The transfer dialog from the menu's row, or from the Transfer button under the balance. */
    private Activity transferDialog(String phone, String amount, boolean button) throws Exception {
        settings();
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        // Both entries must open the same dialog: the button under the balance, or menu row 3
        // (Transfer).
        if (button) {
            miles.findViewById(R.id.btnTransferPoints).performClick();
        } else {
            Screens.row(menu(miles), 3, 0);
        }
        ((EditText) Screens.dialog().findViewById(R.id.etNumber)).setText(phone);
        ((EditText) Screens.dialog().findViewById(R.id.etAmount)).setText(amount);
        // Tapping btnEnablePassword submits the form. A refusal shows a toast and leaves the
        // dialog open for new input, and a pass replaces the message with a confirmation.
        Taps.inDialog(R.id.btnEnablePassword);
        return miles;
    }

    private double points(String phone) throws Exception {
        // Looks up a rider by phone with the +251 country code and reads the balance, so the same
        // call serves the sender and the recipient.
        return host.call("control_user", "phone", phone, "country_phone_code", "+251").get("points").getAsDouble();
    }

    @Test
    public void transfersTheTransferableMilesToAnotherRider() throws Exception {
        double before = points("911000202");
        Activity miles = transferDialog("0911000202", "40", true); // 40 of the 120 transferable
        assertEquals("Are you sure you want to transfer 40 miles to 0911000202?", Taps.text(Screens.dialog(), R.id.tvDialogMessage));
        // Resetting first makes runUntil wait for this transfer's toast rather than an older one.
        ShadowToast.reset();
        Taps.inDialog(R.id.btnYes);
        Screens.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You sent 40 miles to Bekele Tester.", ShadowToast.getTextOfLatestToast());
        // 120 − 40 leaves 80 with the sender and adds 40 to the recipient, with a delta of 0 so
        // the values must match exactly.
        assertEquals(80, points("911000201"), 0);
        assertEquals(before + 40, points("911000202"), 0);
        assertEquals(PointsDisplayActivtiy.class, Screens.next(miles).getClass());
    }

    @Test
    public void refusesOwnNumberShortNumberAndMoreThanTheTransferableMiles() throws Exception {
        // 120 is within the limit, so the only reason left for a refusal is that the number is the
        // rider's own.
        transferDialog("0911000201", "120", false);
        assertEquals("You cannot transfer miles to yourself.", ShadowToast.getTextOfLatestToast());
        ((EditText) Screens.dialog().findViewById(R.id.etNumber)).setText("91100020");
        Taps.inDialog(R.id.btnEnablePassword);
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) Screens.dialog().findViewById(R.id.etNumber)).setText("911000202");
        ((EditText) Screens.dialog().findViewById(R.id.etAmount)).setText("150");
        Taps.inDialog(R.id.btnEnablePassword);
        assertEquals("Transferable amount: 120 miles", ShadowToast.getTextOfLatestToast());
        // None of the three refusals moved any miles.
        assertEquals(120, points("911000201"), 0);
    }

    @Test
    public void theKenyanMenuRefusesWhatTheSettingsSwitchOff() throws Exception {
        // All three switches are off, and the country code is set to +254 before launch, so the
        // screen builds its Kenyan menu.
        settings("allow_cash_out", false, "user_bundle_conversion", false, "user_transfer_miles", false);
        AppPreferences.getInstance(host.app).setCountryPhoneCode("+254");
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        assertTrue(Screens.visibleTexts(miles).toString(), Screens.visibleTexts(miles).containsAll(List.of("Data bundle", "Mobile cards")));
        // Rows 0, 2 and 3 each answer with the same toast, and the reset before each tap makes the
        // assert read that row's toast.
        for (int item : new int[] {0, 2, 3}) {
            ShadowToast.reset();
            Screens.row(menu(miles), item, 0);
            assertEquals("The request timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        }
        miles.findViewById(R.id.btnTransferPoints).performClick(); // as the menu's row: no transfer
        // No activity started and no dialog shown together prove that the tap did nothing.
        assertNull(shadowOf(miles).getNextStartedActivity());
        assertNull(Screens.dialog());
    }

    @Test
    public void donatesTheTypedMilesUpToTheTransferableOnesToTheTappedCharity() throws Exception {
        settings();
        // The screen is reached from the launcher through the drawer's menu entry, using the
        // helper from MainDrawerTest.
        Activity miles = MainDrawerTest.openFromMenu(host.launch(SplashScreenActivity.class, null), "Feres Miles");
        // The balance arrives asynchronously, so the test waits for "120" before tapping row 4
        // (the charity list).
        assertTrue(Screens.runUntil(() -> Screens.visibleTexts(miles).contains("120")));
        Screens.row(menu(miles), 4, 0);
        Activity charity = Screens.next(miles);
        assertEquals(CharityActivity.class, charity.getClass());
        RecyclerView charities = charity.findViewById(R.id.rcvCharityList);
        // The charity list fills asynchronously, and layOut then builds the row views that
        // visibleTexts and tapRow read.
        assertTrue(Screens.runUntil(() -> charities.getAdapter().getItemCount() == 2));
        Screens.layOut(charities);
        assertTrue(Screens.visibleTexts(charity).containsAll(List.of("Transferable amount: 120 miles",
                "Mekedonia Elderly Care", "School Meals Fund")));

        EditText given = charity.findViewById(R.id.etDonatePoints);
        // A tap on a charity row donates the typed amount. 150 is over the 120 limit, so the first
        // tap only shows the limit toast.
        given.setText("150");
        Screens.tapRow(charities, 1);
        assertEquals("Transferable amount: 120 miles", ShadowToast.getTextOfLatestToast());
        given.setText("50");
        Screens.tapRow(charities, 1);
        assertTrue(Screens.runUntil(() -> "Thank you! Your miles were donated.".equals(ShadowToast.getTextOfLatestToast())));
        // 120 − 50 leaves 70.
        assertEquals(70, points("911000201"), 0);
        assertEquals(PointsDisplayActivtiy.class, Screens.next(charity).getClass());
        JsonObject school = host.call("get_charity_list", "user_id", userId, "token",
                AppPreferences.getInstance(host.app).getSessionToken()).getAsJsonArray("charities").get(1).getAsJsonObject();
        assertEquals(50, school.get("miles").getAsDouble(), 0);
    }
}
