/*
 * Signs in two riders, the friend first and the user last, so the app runs as the user, whose code
 * shown on screen is the user's phone number. The first test goes from ReferralDisplayActivtiy's
 * code and share intent to the enter dialog. There a short code is refused, and the friend's
 * number, typed key by key, is applied; submitted() finds the dialog once it switches to its
 * applied view. The second test drives ReferralEnterActivity, where one button applies a code or,
 * with the field empty, skips to the main drawer.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.feres.user.R;
import com.google.gson.JsonObject;

import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Referral: the user's code, credit and share text; a friend's code applied; the enter-or-skip step. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    private Host host;
    private String friendId;
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        friendId = host.signedInUser("911000501", "Almaz").get("user_id").getAsString();
        userId = host.signedInUser("911000502", "Abebe").get("user_id").getAsString();
    }

    @After
    public void stop() {
        host.close();
    }

    private static Intent started(Activity a) throws InterruptedException {
        // peek waits without consuming, then get removes the intent, so each call returns one
        // started activity.
        assertTrue(Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types into a field key by key, as the field's length rule (10 with a leading 0) follows the text. */
    private static void type(EditText field, String text) {
        // Clearing first makes the typed string the field's whole value.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** The referral dialog in its applied state, if one is showing. */
    private static Dialog submitted() {
        // Scans every dialog recorded so far, since earlier ones stay in the list. Only a showing
        // dialog whose applied view is visible counts, and null means none yet.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.llReferralSubmitted) != null
                    && d.findViewById(R.id.llReferralSubmitted).isShown()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void theCodeIsSharedAndAFriendsCodeApplied() throws Exception {
        Activity referral = host.launch(ReferralDisplayActivtiy.class, null);
        assertEquals("911000502", ((TextView) referral.findViewById(R.id.tvUserReferralCode)).getText().toString());
        referral.findViewById(R.id.btnShareReferralCode).performClick();
        // The share button starts a chooser, and the send intent it wraps sits in EXTRA_INTENT.
        Intent share = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("911000502"));

        referral.findViewById(R.id.llEnterReferral).performClick();
        Dialog enter = ShadowDialog.getLatestDialog();
        EditText code = enter.findViewById(R.id.tvReferralCode);
        // An eight-digit code is refused with the invalid-referral message.
        code.setText("91100050");
        enter.findViewById(R.id.btnSubmit).performClick();
        assertEquals(referral.getString(R.string.error_referral_invalid), ShadowToast.getTextOfLatestToast());

        // With its leading 0, this ten-character text is the friend's number.
        type(code, "0911000501");
        enter.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Screens.runUntil(() -> submitted() != null));
        // Exactly one dialog may still be showing, the applied one, and the message names what a
        // second one would be.
        assertEquals("no loading view left behind it", 1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        JsonObject user = host.call("control_user", "user_id", userId);
        assertEquals(friendId, user.get("referred_by").getAsString());
        // Applying the code records the friend as referrer and credits the user 20 points.
        assertEquals(20, user.get("points").getAsInt());
        submitted().findViewById(R.id.btnOk).performClick();
        assertEquals(MainDrawerActivity.class.getName(), started(referral).getComponent().getClassName());
    }

    @Test
    public void theEnterStepShowsTheServersRefusalOrSkips() throws Exception {
        Activity enter = host.launch(ReferralEnterActivity.class, null);
        EditText code = enter.findViewById(R.id.etReferralCode);
        // The user's own code is refused by the server, and its error_code_415 text shows in the
        // invalid-referral view.
        code.setText("911000502");
        enter.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        assertTrue(Screens.runUntil(() -> enter.findViewById(R.id.llInvalidReferral).isShown()));
        assertEquals(enter.getString(R.string.error_code_415),
                ((TextView) enter.findViewById(R.id.tvInvalidRefferalCode)).getText().toString());

        // An empty field turns the same button into a skip.
        code.setText("");
        enter.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        assertEquals(MainDrawerActivity.class.getName(), started(enter).getComponent().getClassName());
        JsonObject credit = host.call("getuser_referalcredit", "user_id", userId,
                "token", host.call("control_user", "user_id", userId).get("token").getAsString());
        // Skipping still marks the user as referred at the server.
        assertEquals(1, credit.get("is_referred").getAsInt());
    }
}
