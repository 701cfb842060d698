/*
 * Robolectric tests of PaymentActivity. They cover the shown balance, the use-wallet switch,
 * registration with the payment service through a name dialog and a ConfirmDialog, and top-ups
 * through AddWalletDialog. Server answers appear in a NotificationDialog. Closing it makes the
 * screen start a fresh copy of itself, which done() launches from the recorded intent. held()
 * reads the user as the backend holds it after each step.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppPreferences;
import com.feres.user.R;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.AddWalletDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.EbirrRegisterDialog;
import com.renlaro.rider.components.NotificationDialog;
import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet screen: balance and use-wallet switch, registering for eBirr, topping up through eBirr. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Host host;
    private String userId, token;

    @Before
    public void start() throws Exception {
        host = new Host();
        JsonObject user = host.signedInUser("911000301", "Almaz");
        userId = user.get("user_id").getAsString();
        token = user.get("token").getAsString();
        // The balance is formatted with this currency, giving "ETB 0" before any top-up.
        AppPreferences.getInstance(host.app).setCityCurrency("ETB"); // as the home map stores Addis Ababa's
    }

    @After
    public void stop() {
        host.close();
    }

    /** The user as the stand-in now holds it. */
    private JsonObject held() throws Exception {
        // The points call returns the user record, including wallet, is_use_wallet and
        // registration flag.
        return host.call("points", "user_id", userId, "token", token).getAsJsonObject("user");
    }

    private static String message(NotificationDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvNotifyMessage)).getText().toString();
    }

    /** Done on the answer: the screen reloads itself. */
    private Activity done(Activity wallet) throws Exception {
        Screens.shown(NotificationDialog.class).findViewById(R.id.btnClose).performClick();
        // The closed answer leaves a started PaymentActivity intent, which host.launch turns into
        // the reloaded screen that callers must use from then on.
        return host.launch(PaymentActivity.class, shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void showsTheBalanceAndTheRegisterRowAndTheSwitchTurnsTheWalletOn() throws Exception {
        Activity wallet = host.launch(PaymentActivity.class, null);
        assertTrue(Screens.visibleTexts(wallet).toString(),
                Screens.visibleTexts(wallet).containsAll(List.of("ETB 0", "Wallet off", "Register for eBirr")));
        // The top-up row stays hidden until the rider is registered.
        assertEquals(View.GONE, wallet.findViewById(R.id.llAddWallet).getVisibility());

        android.widget.CompoundButton walletSwitch = wallet.findViewById(R.id.switchWalletUsed);
        walletSwitch.performClick();
        assertTrue(Screens.runUntil(() -> Screens.visibleTexts(wallet).contains("Wallet on")));
        // Turning the switch on is saved on the backend as is_use_wallet 1.
        assertEquals(1, held().get("is_use_wallet").getAsInt());

        // Off again; with the wallet then switched off app-wide the server refuses it, and the switch goes back.
        walletSwitch.performClick();
        // Waits for the loading dialog of the off request to close before the setting changes.
        assertTrue(Screens.runUntil(() -> Screens.dialog() == null));
        host.call("control_settings", "wallet_on_off", false);
        walletSwitch.performClick();
        // With the wallet off app-wide, the server refuses turning it on and the switch is
        // unchecked again.
        assertTrue(Screens.runUntil(() -> !walletSwitch.isChecked() && Screens.dialog() == null));
        assertTrue(Screens.visibleTexts(wallet).contains("Wallet off"));
    }

    @Test
    public void registeringAsksForAMissingNameThenStoresTheNameAndShowsTheTopUpRow() throws Exception {
        Activity wallet = host.launch(PaymentActivity.class, null);
        wallet.findViewById(R.id.btnRegisterEbirr).performClick();
        EbirrRegisterDialog names = Screens.shown(EbirrRegisterDialog.class);
        ((EditText) names.findViewById(R.id.etFirstName)).setText("Almaz");
        ((EditText) names.findViewById(R.id.etLastName)).setText("Bekele");
        names.findViewById(R.id.btnYes).performClick();
        // A missing middle name is refused locally and the dialog stays open.
        assertEquals("Please enter your middle name.", ShadowToast.getTextOfLatestToast());
        assertTrue(names.isShowing());

        ((EditText) names.findViewById(R.id.etMiddleName)).setText("Kebede");
        names.findViewById(R.id.btnYes).performClick();
        Screens.shown(ConfirmDialog.class).findViewById(R.id.btnYes).performClick();
        assertTrue(Screens.runUntil(() -> Screens.shown(NotificationDialog.class) != null));
        assertEquals("You are registered for eBirr.", message(Screens.shown(NotificationDialog.class)));
        assertEquals(1, held().get("is_ebirr_user").getAsInt());
        // The stored user name is the first and last name, without the middle one.
        assertEquals("Almaz Bekele", AppPreferences.getInstance(host.app).getUserName());

        wallet = done(wallet);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.llAddWallet).getVisibility());
        // After the reload the top-up row shows and the register row is gone.
        assertEquals(View.GONE, wallet.findViewById(R.id.llRegisterEBirr).getVisibility());
    }

    /** Opens the top-up dialog, types the amount and PIN, and confirms; returns the answer shown. */
    private String topUp(Activity wallet, String amount, String pin) throws Exception {
        wallet.findViewById(R.id.btnAddWalletAmount).performClick();
        AddWalletDialog dialog = Screens.shown(AddWalletDialog.class);
        ((EditText) dialog.findViewById(R.id.etWamount)).setText(amount);
        ((EditText) dialog.findViewById(R.id.etWPin)).setText(pin);
        dialog.findViewById(R.id.btnWYes).performClick();
        // A dialog still open means a local check refused the input. The toast is returned with a
        // "toast: " prefix so callers can tell it from a server answer.
        if (dialog.isShowing()) {
            return "toast: " + ShadowToast.getTextOfLatestToast();
        }
        // Otherwise the amount is confirmed and the server's answer is awaited.
        Screens.shown(ConfirmDialog.class).findViewById(R.id.btnYes).performClick();
        assertTrue(Screens.runUntil(() -> Screens.shown(NotificationDialog.class) != null));
        return message(Screens.shown(NotificationDialog.class));
    }

    @Test
    public void aThreeDigitPinIsRefusedTheUnpaidTopUpDeclinedAndThePaidOneCredited() throws Exception {
        // Registers the rider straight on the backend, skipping the dialog.
        host.call("register_ebirr_user", "user_id", userId, "token", token, "first_name", "Almaz",
                "middle_name", "K", "last_name", "Tester");
        Activity wallet = host.launch(PaymentActivity.class, null);
        // A three-digit PIN is refused before any confirm dialog.
        assertEquals("toast: Please enter a valid 4-digit PIN", topUp(wallet, "150", "123"));
        assertNull(Screens.shown(ConfirmDialog.class));

        // Without a paid payment set up on the backend, the top-up is declined and the wallet
        // stays at 0.
        assertEquals("eBirr declined the payment.", topUp(wallet, "150", "1234"));
        assertEquals(0, held().get("wallet").getAsDouble(), 0);

        // Marks payments with PIN 1234 as paid against a balance of 500, so the 150 top-up
        // succeeds.
        host.call("control_payment", "user_id", userId, "paid", 1, "pin", "1234", "balance", 500);
        // The screen reloads after each answer, so the new activity is used for the next top-up.
        wallet = done(wallet);
        assertEquals("Your wallet was topped up.", topUp(wallet, "150", "1234"));
        assertEquals(150, held().get("wallet").getAsDouble(), 0);
        wallet = done(wallet);
        // The reloaded screen shows the credited 150.
        assertTrue(Screens.visibleTexts(wallet).toString(), Screens.visibleTexts(wallet).contains("ETB 150"));
    }
}
