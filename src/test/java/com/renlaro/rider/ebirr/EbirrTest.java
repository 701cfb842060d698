/*
 * Runs the eBirr activity against a Host back end. start signs a user in, sets two payment
 * providers through a control call and parses the user settings, so the app holds them as it would
 * after sign-in. Between steps the tests change the provider's state with control_payment calls
 * (paid flag, PIN, balance) to script a refusal, an accepted login and an expired session.
 * Asynchronous replies are awaited with Screens.runUntil. The tap and login helpers report what
 * the screen did: the class of the next started activity, or the text of the alert.
 */
package com.renlaro.rider.ebirr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network2.ResponseParser;
import app.util.AppPreferences;
import com.feres.user.R;
import com.google.gson.JsonObject;
import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The eBirr screen: the payment option, the PIN login and balance at the provider, the service grid, the mini statement. */
@RunWith(RobolectricTestRunner.class)
public class EbirrTest {
    /**
     * Back end and app host for one test; created in start and closed in stop.
     */
    private Host host;
    /**
     * The signed-in user's id, which every control call that targets this user's provider account
     * needs.
     */
    private String userId;
    /**
     * Read for the base URL the option picker stores and for the provider session id.
     */
    private AppPreferences prefs;

    @Before
    public void start() throws Exception {
        host = new Host();
        prefs = AppPreferences.getInstance(host.app);
        JsonObject user = host.signedInUser("911000304", "Almaz");
        userId = user.get("user_id").getAsString();
        // Two options, each a display name and a code that is a base URL; choosing the second one
        // stores its URL.
        host.call("control_settings", "ebirr_options", "[{\"name\":\"eBirr\",\"code\":\"https://ebirr.example/api/\"},"
                + "{\"name\":\"Coopay\",\"code\":\"https://coopay.example/api/\"}]");
        // the settings as the sign-in stored them
        ResponseParser.getInstance().parseSettings(host.call("getsettingdetailuser", "type", 1,
                "user_id", userId, "token", user.get("token").getAsString()).toString());
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * The list is measured 480 px wide with unbounded height and then laid out, so its rows are
     * bound and placed before the row at the position is looked up.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on a row of the grid, which listens to touches, not clicks; returns the screen it opens. */
    private static String tap(Activity ebirr, RecyclerView list, int position) {
        View r = row(list, position);
        // The centre of the row, in the list's coordinates.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point 10 ms later make a tap for a touch listener; the
        // list routes both events to the row under that point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // If the tap started nothing, getNextStartedActivity gives null and this line fails with
        // an exception.
        return shadowOf(ebirr).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs in with the PIN; returns the provider's message shown, or "" if none. */
    private String login(Activity ebirr, String pin) throws Exception {
        ((EditText) ebirr.findViewById(R.id.password_editTxt)).setText(pin);
        // Clears the last dialog, so a box left from an earlier login is not read as this one's
        // answer.
        ShadowAlertDialog.reset();
        ebirr.findViewById(R.id.button_login).performClick();
        // Waits until either the provider's alert appears or the logged-in panel shows; the result
        // of the wait is not checked.
        Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ebirr.findViewById(R.id.llebirrfragment).getVisibility() == View.VISIBLE);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string stands for no alert, which is what a successful login or a locally
        // refused PIN gives.
        return box == null ? "" : shadowOf(box).getMessage().toString();
    }

    @Test
    public void optionKeptPinLoginDeclinedThenPaidBalanceServicesAndExpiry() throws Exception {
        // Launched with no extras.
        Activity ebirr = host.launch(EbirrActivity.class, null); // as the main screen's eBirr tab opens it
        TextView option = ebirr.findViewById(R.id.payment_type);
        assertEquals("eBirr", option.getText().toString());
        option.performClick();
        // Picks the second row, Coopay, by clicking its item view in the chooser dialog.
        row(Screens.shown(Dialog.class).findViewById(R.id.rcvDailog), 1).findViewById(R.id.llDailogItem).performClick();
        assertEquals("Coopay", option.getText().toString());
        // Choosing an option stores its code as the base URL.
        assertEquals("https://coopay.example/api/", prefs.getBaseUrl());

        // Three digits are refused on the device with a toast, so no provider alert appears.
        assertEquals("", login(ebirr, "123"));
        assertEquals("Please enter a valid 4-digit PIN", ShadowToast.getTextOfLatestToast());
        // While the account is unpaid, the provider refuses the correct PIN and the login panel
        // stays.
        assertEquals("Login refused by eBirr.", login(ebirr, "1234"));
        assertEquals(View.VISIBLE, ebirr.findViewById(R.id.llebirrloginfragment).getVisibility());

        // Marks the account paid, with PIN 1234 and a balance of 250, so the next login goes
        // through.
        host.call("control_payment", "user_id", userId, "paid", 1, "pin", "1234", "balance", 250);
        assertEquals("", login(ebirr, "1234"));
        assertEquals("Almaz Tester", ((TextView) ebirr.findViewById(R.id.tvAccountName)).getText().toString());
        View eye = ebirr.findViewById(R.id.imageView_hideShow);
        eye.performClick();
        TextView balance = ebirr.findViewById(R.id.balance_editTxt);
        // The balance stays hidden until the eye is tapped; 250 is then shown as "ETB250.00".
        assertTrue(Screens.runUntil(() -> balance.getText().toString().equals("ETB250.00")));

        RecyclerView services = ebirr.findViewById(R.id.ebirr_recycler_view);
        // Grid position 0 opens send money and position 4 opens the mini statement.
        assertEquals(EbirrSendMoneyActivity.class.getName(), tap(ebirr, services, 0));
        assertEquals(EbirrStatementActivity.class.getName(), tap(ebirr, services, 4));

        host.call("control_payment", "user_id", userId, "paid", 0); // the provider's session ends
        eye.performClick(); // masks again
        // The first tap only masks the balance; the second fetches it again and gets the
        // expired-session reply.
        eye.performClick(); // asks again: 4005
        assertTrue(Screens.runUntil(() -> ebirr.findViewById(R.id.llebirrloginfragment).getVisibility() == View.VISIBLE));
        // That reply returns the screen to the login panel and clears the stored session id.
        assertEquals("", prefs.getSessionId());
    }

    @Test
    public void theStatementListsTheMovementsNewestFirstWhileTheSessionLives() throws Exception {
        // Registers the user at the provider with the current session token, which the payment
        // calls below need.
        host.call("register_ebirr_user", "user_id", userId, "token", prefs.getSessionToken(), "first_name", "Almaz", "last_name", "Tester");
        host.call("control_payment", "user_id", userId, "paid", 1, "pin", "1234", "balance", 500);
        // Starting from 500, a top-up of 100 leaves 400 and one of 50 leaves 350.
        for (int amount : new int[] {100, 50}) { // two wallet top-ups paid with eBirr
            assertTrue(host.call("handle_ebirr_payment_user", "user_id", userId, "pin", "1234", "amount", amount).get("success").getAsBoolean());
        }
        Activity ebirr = host.launch(EbirrActivity.class, null);
        assertEquals("", login(ebirr, "1234"));
        assertEquals(EbirrStatementActivity.class.getName(), tap(ebirr, ebirr.findViewById(R.id.ebirr_recycler_view), 4));
        Activity statement = host.launch(EbirrStatementActivity.class, null);
        RecyclerView rows = statement.findViewById(R.id.rcvStatement);
        // Waits for both movements to load.
        assertTrue(Screens.runUntil(() -> rows.getAdapter().getItemCount() == 2));
        // Lays the rows out, so their texts are bound before they are read.
        Screens.layOut(rows);
        java.util.List<String> texts = Screens.visibleTexts(statement);
        // Newest first, each amount followed by the balance after it: -50 leaving 350, then -100
        // leaving 400.
        assertEquals(texts.toString(), java.util.List.of("-ETB50.00", "ETB350.00", "-ETB100.00", "ETB400.00"),
                texts.stream().filter(t -> t.contains("ETB")).collect(java.util.stream.Collectors.toList()));

        host.call("control_payment", "user_id", userId, "paid", 0); // the provider's session ends
        ShadowAlertDialog.reset();
        host.launch(EbirrStatementActivity.class, null);
        // Once the session has ended, opening the statement alone brings up the expiry alert.
        assertTrue(Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Session expired, please log in again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
