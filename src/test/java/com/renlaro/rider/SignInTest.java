/*
 * Robolectric tests of phone sign-in from SplashScreenActivity with no session. The flow picks a
 * country code, requests an OTP, and verifies it either by typing the code or by an SMS Retriever
 * broadcast the app reads itself. It ends either in the registration panels or in
 * AddUserNameDialog, and then in a start of MainDrawerActivity. find() walks a view tree by type
 * to reach the country picker's widgets. toasted() compares the latest toast with a string
 * resource, and waitForStart() pumps until an activity start is recorded. Backend state such as
 * OTP codes and registered users is set and read with host.call.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppPreferences;

import com.feres.user.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.AddUserNameDialog;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and registration by phone with the OTP, from the launcher (no session: registration). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class SignInTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Pre-order depth-first search that returns root itself if it matches, else the first match in
     * child order, else null. It is used on the picker dialog's decor view to get its EditText and
     * ListView by type.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the Robolectric application, distinct from the host field; used to resolve strings
     * and send broadcasts.
     */
    private static Context host() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * isShown is true only if the view and all its ancestors are visible.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toasted(int message) {
        // False when no toast has been shown, since the latest toast text is then null.
        return host().getString(message).equals(ShadowToast.getTextOfLatestToast());
    }

    private Intent waitForStart(Activity a) throws InterruptedException {
        // peek leaves the intent queued so the next line can pop it. If none is recorded within
        // runUntil's limit, null is returned and the caller's getComponent throws.
        Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aNewNumberIsVerifiedByTheRetrievedSmsAndRegistered() throws Exception {
        // Neither the network nor the device's geocoder names the country: the user picks it.
        Activity register = host.launch(SplashScreenActivity.class, null);
        // With no country from the network or the geocoder, the code field starts empty.
        assertEquals("", text(register, R.id.tvCountryCode));
        register.findViewById(R.id.tvCountryCode).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Filtering by "ethiop" and clicking row 0 selects the +251 entry, as the next assert
        // checks.
        find(picker, EditText.class).setText("ethiop");
        find(picker, ListView.class).performItemClick(null, 0, 0);
        assertEquals("+251", text(register, R.id.tvCountryCode));
        EditText phone = register.findViewById(R.id.etContactNumber);

        // Eight digits are refused with a toast and the OTP panel stays hidden; the nine digits at
        // the next step are accepted.
        phone.setText("91100022");
        register.findViewById(R.id.ivSendOtp).performClick();
        assertTrue(toasted(R.string.msg_enter_valid_number));
        assertFalse(shown(register, R.id.llOtp));

        phone.setText("911000222");
        register.findViewById(R.id.ivSendOtp).performClick();
        assertTrue(Screens.runUntil(() -> shown(register, R.id.llOtp)));
        // The verify label joins the country code and number with one space.
        assertEquals("+251 911000222", text(register, R.id.tvPhoneNumberVerify));

        EditText otp = register.findViewById(R.id.otp_view);
        // A full six-digit wrong code is checked at once. It is refused by toast and the field is
        // emptied.
        otp.setText("000000");
        assertTrue(Screens.runUntil(() -> toasted(R.string.msg_otp_wrong)));
        assertEquals("", otp.getText().toString());

        // control_otp returns the SMS text the backend issued for this number. Sending it as a
        // successful SMS_RETRIEVED broadcast lets the app read the code without typing.
        String sms = host.call("control_otp", "phone", "911000222", "country_phone_code", "+251").get("sms").getAsString();
        host().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        assertTrue(Screens.runUntil(() -> shown(register, R.id.llregister)));

        ((EditText) register.findViewById(R.id.etFirstName)).setText("Abebe");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Kebede");
        // The same button advances twice: first from the names to the email panel, then to submit.
        register.findViewById(R.id.bntGoTollfinshRegister).performClick();
        assertTrue(shown(register, R.id.llREmail));
        ((EditText) register.findViewById(R.id.etEmail)).setText("abebe@example.com");
        register.findViewById(R.id.bntGoTollfinshRegister).performClick();

        assertEquals(MainDrawerActivity.class.getName(), waitForStart(register).getComponent().getClassName());
        JsonObject user = host.call("control_user", "phone", "911000222", "country_phone_code", "+251");
        assertEquals("Abebe", user.get("first_name").getAsString());
        assertEquals("abebe@example.com", user.get("email").getAsString());
        // The session token saved in AppPreferences must equal the one the backend issued.
        assertEquals(user.get("token").getAsString(), AppPreferences.getInstance(host()).getSessionToken());
    }

    @Test
    public void aKnownNumberWithALeadingZeroSignsInAndThePlaceholderNameIsAskedFor() throws Exception {
        // A user registered earlier (on another device) under the placeholder name.
        host.call("verification", "phone", "911000333", "country_phone_code", "+251");
        // The verification call makes the backend issue a code. control_otp reads it, and
        // userregister creates the user under the placeholder name before the app starts.
        String code = host.call("control_otp", "phone", "911000333", "country_phone_code", "+251").get("otp").getAsString();
        host.form("userregister", Map.of("phone", "911000333", "country_phone_code", "+251",
                "first_name", "Feres", "last_name", "User", "email", "", "number", code));
        // The device has no geocoder: the app has its location geocoded by the web service.
        ShadowGeocoder.setIsPresent(false);

        Activity register = host.launch(SplashScreenActivity.class, null);
        // Without a device geocoder the country code arrives later from the web lookup, hence the
        // wait.
        assertTrue(Screens.runUntil(() -> text(register, R.id.tvCountryCode).equals("+251")));
        ((EditText) register.findViewById(R.id.etContactNumber)).setText("0911000333");
        register.findViewById(R.id.ivSendOtp).performClick();
        assertTrue(Screens.runUntil(() -> shown(register, R.id.llOtp)));
        // A new code for a cleared number is refused like the first request.
        ((EditText) register.findViewById(R.id.etContactNumber)).setText("");
        // Requesting a new code with the field cleared gives the same toast as the first request.
        // The number is restored afterwards so verification can go on.
        register.findViewById(R.id.reuestAgain).performClick();
        assertTrue(toasted(R.string.msg_enter_number));
        ((EditText) register.findViewById(R.id.etContactNumber)).setText("911000333");
        // A wrong code read from an SMS is refused; the code then typed is still checked.
        host().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is 000000"));
        // A wrong code from an SMS is refused, but the OTP field stays usable for the code typed
        // next.
        assertTrue(Screens.runUntil(() -> toasted(R.string.msg_otp_wrong)));
        String otp = host.call("control_otp", "phone", "911000333", "country_phone_code", "+251").get("otp").getAsString();
        ((EditText) register.findViewById(R.id.otp_view)).setText(otp);

        // Verifying a user who still has the placeholder name opens AddUserNameDialog instead of
        // the main drawer.
        assertTrue(Screens.runUntil(() -> Screens.shown(AddUserNameDialog.class) != null));
        AddUserNameDialog names = Screens.shown(AddUserNameDialog.class);
        ((EditText) names.findViewById(R.id.etName)).setText("Almaz Bekele");
        ((EditText) names.findViewById(R.id.etEmail)).setText("almaz@");
        // An incomplete email is refused by toast before anything is sent.
        names.findViewById(R.id.btnAdd).performClick();
        assertTrue(toasted(R.string.msg_enter_valid_email));
        ((EditText) names.findViewById(R.id.etEmail)).setText("almaz@example.com");
        names.findViewById(R.id.btnAdd).performClick();

        assertEquals(MainDrawerActivity.class.getName(), waitForStart(register).getComponent().getClassName());
        JsonObject user = host.call("control_user", "phone", "911000333", "country_phone_code", "+251");
        // The whole typed name is stored as first_name.
        assertEquals("Almaz Bekele", user.get("first_name").getAsString());
        assertEquals("almaz@example.com", user.get("email").getAsString());
    }
}
