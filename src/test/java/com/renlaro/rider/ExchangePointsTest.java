/*
 * Walks the miles-exchange screens for signed-in users created through the host. Each test sets
 * the user's miles and optional settings on the server, loads the settings into ResponseParser as
 * the splash screen would, and launches an exchange screen. It then taps a grid row and answers
 * the dialogs through Taps. Finally it checks the dialog texts, the dial intents started, and the
 * miles, exchanges, vouchers and wallet the server stores for the user. With the +249 dial code,
 * the cash-out first asks for a card number and checks it.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.network2.ResponseParser;

import com.feres.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.ConfirmDialog;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Miles exchanged for cash (with the Sudanese ATM card check), airtime, vouchers, data bundles and wallet credit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ExchangePointsTest {
    private Host host;
    /**
     * Set by user(), which server() reads, so user() must run first in each test.
     */
    private JsonObject user;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    /** A signed-in user with miles; the settings stored as the splash screen does. */
    private void user(String dialCode, int miles, Object... settings) throws Exception {
        // The dial code is the only part that changes between tests; the phone number stays the
        // same.
        user = host.signedInUser("912000401", "Hawa", dialCode);
        host.call("control_points", "user_id", user.get("user_id").getAsString(), "points", miles);
        // Settings are key-value pairs passed straight to the host's control call, and none are
        // sent when the array is empty.
        if (settings.length > 0) host.call("control_settings", settings);
        // The settings are fetched with the user's id and token, then parsed into the shared
        // ResponseParser instance.
        ResponseParser.getInstance().parseSettings(host.call("getsettingdetailuser", "type", 1,
                "user_id", user.get("user_id").getAsString(), "token", user.get("token").getAsString()).toString());
    }

    private JsonObject server() throws Exception {
        return host.call("control_user", "user_id", user.get("user_id").getAsString());
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.rcvAirExchange);
    }

    /**
     * Extras for the cash screen: the miles held and the exchange type. The tests here use type 0.
     */
    private static Intent exchange(int miles, int type) {
        return new Intent().putExtra("point", miles).putExtra("type", type);
    }

    @Test
    public void cashesOutAPackageFromTheMilesMenu() throws Exception {
        user("+251", 120);
        app.util.AppPreferences.getInstance(host.app).setCityCurrency("ETB"); // as the home map stores Addis Ababa's
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        // Row 2 of the miles menu leads to the cash screen, which Screens.next returns.
        Screens.row(miles.findViewById(R.id.miles_recycler_view), 2, 0);
        Activity cash = Screens.next(miles);
        // Two packages are listed as cash and miles: 10 for 100 and 25 for 250.
        assertTrue(Screens.visibleTexts(cash).containsAll(List.of("10", "100", "25", "250")));
        // Row 0 is the 100-mile package, which the confirm dialog names.
        Screens.row(grid(cash), 0, 0);
        assertEquals("Are you sure you want to cash out 100 miles?", Taps.text(Screens.dialog(), R.id.tvDialogMessage));
        Taps.inDialog(R.id.btnYes);
        Screens.runUntil(() -> cash.findViewById(R.id.llSuccess).isShown());
        assertEquals("Your miles were converted to \nETB 10 and sent to your mobile money account",
                ((android.widget.TextView) cash.findViewById(R.id.tvConvertedAmount)).getText().toString());
        // Trace: 120 miles less the 100 cashed out leaves 20, and the stored exchange is worth 10.
        assertEquals(20, server().get("points").getAsDouble(), 0);
        assertEquals(10, server().getAsJsonArray("exchanges").get(0).getAsJsonObject().get("value").getAsDouble(), 0);
    }

    @Test
    public void aSudaneseCashOutChecksTheAtmCardFirst() throws Exception {
        user("+249", 300);
        Activity cash = host.launch(ExchangePointsToCashActivity.class, exchange(300, 0));
        // With +249 the second package opens a dialog that asks for the card number instead of a
        // plain yes.
        Screens.row(grid(cash), 1, 0);
        ((EditText) Screens.dialog().findViewById(R.id.tvDialogMessage)).setText("4111 1111 1111 1111");
        Screens.dialog().findViewById(R.id.cbATM).performClick(); // keep the card for later
        Taps.inDialog(R.id.btnConfirm);
        // The card check answers later, so the test waits for the card-details dialog before
        // reading its name and bank.
        Screens.runUntil(() -> Taps.onTop(R.id.llCardInfo) != null && Taps.onTop(R.id.llCardInfo).isShown());
        assertEquals("Hawa Tester", Taps.text(Screens.dialog(), R.id.tvName));
        assertEquals("Bank of Khartoum", Taps.text(Screens.dialog(), R.id.tvBank));
        // Two confirmations follow before the success view shows.
        Taps.inDialog(R.id.btnYes);
        Taps.inDialog(R.id.btnYes);
        Screens.runUntil(() -> cash.findViewById(R.id.llSuccess).isShown());
        JsonObject cashOut = server().getAsJsonArray("exchanges").get(0).getAsJsonObject();
        // Spaces typed in the card number are removed before it is stored.
        assertEquals("4111 1111 1111 1111".replace(" ", ""), cashOut.get("atm_number").getAsString());
        // Trace: 300 miles before and 50 after, so row 1 cost 250.
        assertEquals(50, server().get("points").getAsDouble(), 0);

        // The saved card is not asked for again, and the next cash-out goes to it.
        host.call("control_points", "user_id", user.get("user_id").getAsString(), "points", 300);
        Activity again = host.launch(ExchangePointsToCashActivity.class, exchange(300, 0));
        Screens.row(grid(again), 1, 0);
        // One yes is enough now, because no card dialog appears, and the stored exchange carries
        // the saved number.
        Taps.inDialog(R.id.btnYes);
        Screens.runUntil(() -> again.findViewById(R.id.llSuccess).isShown());
        assertEquals("4111111111111111", server().getAsJsonArray("exchanges").get(1).getAsJsonObject().get("atm_number").getAsString());
    }

    @Test
    public void refusesTooFewMilesAndAnInvalidCard() throws Exception {
        user("+249", 300);
        Activity cash = host.launch(ExchangePointsToCashActivity.class, exchange(300, 0));
        // Each try gives the row, the card number and the expected notice. Row 2 asks more miles
        // than the user holds, and the second number fails the card check.
        String[][] tries = {{"2", "4111 1111 1111 1111", "You do not have enough miles for this exchange."},
                {"1", "4111 1111 1111 1112", "The card number is not valid."}};
        for (String[] t : tries) {
            Screens.row(grid(cash), Integer.parseInt(t[0]), 0);
            ((EditText) Screens.dialog().findViewById(R.id.tvDialogMessage)).setText(t[1]);
            Taps.inDialog(R.id.btnConfirm);
            Screens.runUntil(() -> Taps.onTop(R.id.tvNotifyMessage) != null);
            assertEquals(t[2], Taps.text(Screens.dialog(), R.id.tvNotifyMessage));
            // Closing the notice leaves the grid ready for the next try.
            Taps.inDialog(R.id.btnClose);
        }
        // Neither refused try takes any miles.
        assertEquals(300, server().get("points").getAsDouble(), 0);
    }

    @Test
    public void anAirtimeVoucherIsDialledWithTheOperatorsUssdCode() throws Exception {
        user("+249", 300);
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        Screens.row(miles.findViewById(R.id.miles_recycler_view), 0, 0);
        Activity operators = Screens.next(miles);
        assertTrue(Screens.visibleTexts(operators).containsAll(List.of("Zain/زين", "Sudani/سوداني", "MTN/ام تي ان")));
        ((android.view.ViewGroup) operators.findViewById(R.id.llTelecomCompanies)).getChildAt(0).performClick();
        Activity airtime = Screens.next(operators);
        Screens.row(grid(airtime), 1, 0);
        assertEquals("Are you sure you want to convert 100 miles to airtime?", Taps.text(Screens.dialog(), R.id.tvDialogMessage));
        Taps.inDialog(R.id.btnYes);
        // A second dialog naming the miles follows the first confirmation, so the test waits for a
        // message containing "miles" before tapping yes again.
        Screens.runUntil(() -> Taps.onTop(R.id.tvDialogMessage) != null
                && Taps.text(Screens.dialog(), R.id.tvDialogMessage).contains("miles"));
        Taps.inDialog(R.id.btnYes);
        JsonObject voucher = server().getAsJsonArray("vouchers").get(0).getAsJsonObject();
        Intent dial = shadowOf(airtime).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The voucher PIN is dialled inside the operator's USSD code, with the closing hash
        // encoded as %23 in the tel URI.
        assertEquals("tel:*101*" + voucher.get("voucherPin").getAsString() + "%23", dial.getDataString());
        assertEquals(200, server().get("points").getAsDouble(), 0);
    }

    @Test
    public void airtimeTopUpAndDataBundleGoToThePhone() throws Exception {
        user("+251", 300, "mobile_card_from", 1);
        // The static operator choice is cleared first, since it outlives a single screen.
        ExchangeToAirtimeActivity.selectedTelecomCompany = "";
        // Type 1 gives an airtime top-up and type 2 a data bundle; the server records them as
        // airtime and then data.
        for (int type : new int[] {1, 2}) {
            Activity operators = host.launch(ExchangeToAirtimeActivity.class, new Intent().putExtra("point", 300).putExtra("miles_exchange_type", type));
            ((android.view.ViewGroup) operators.findViewById(R.id.llTelecomCompanies)).getChildAt(0).performClick();
            Activity exchange = Screens.next(operators);
            Screens.row(grid(exchange), 0, 0);
            Taps.inDialog(R.id.btnYes);
            Screens.runUntil(() -> Taps.onTop(R.id.tvNotifyMessage) != null);
            // The number in the notice is the dial code joined to the phone number.
            assertTrue(Taps.text(Screens.dialog(), R.id.tvNotifyMessage).endsWith(" is on its way to +251912000401."));
            Taps.inDialog(R.id.btnClose);
            assertEquals(PointsDisplayActivtiy.class, Screens.next(exchange).getClass());
        }
        JsonArray exchanges = server().getAsJsonArray("exchanges");
        assertEquals("airtime", exchanges.get(0).getAsJsonObject().get("kind").getAsString());
        assertEquals("data", exchanges.get(1).getAsJsonObject().get("kind").getAsString());
        // Trace: 300 miles less the two exchanges leaves 200.
        assertEquals(200, server().get("points").getAsDouble(), 0);
    }

    @Test
    public void theExchangeButtonOffersMilesForAVoucher() throws Exception {
        user("+251", 300);
        Activity miles = host.launch(PointsDisplayActivtiy.class, null);
        miles.findViewById(R.id.btnpointsExchange).performClick();
        Screens.runUntil(() -> Taps.onTop(R.id.rcvAirExchange) != null);
        // Row 1 is tapped through its llAirExchange child rather than the row view itself.
        Screens.row(Screens.dialog().findViewById(R.id.rcvAirExchange), 1, R.id.llAirExchange);
        Taps.inDialog(R.id.btnYes);
        assertEquals("Exchange to airtime", Taps.text(Screens.dialog(), R.id.tvDialogLabel));
        Taps.inDialog(R.id.btnYes);
        // The last confirmation is a ConfirmDialog shown after the server answers, so the test
        // waits for it.
        Screens.runUntil(() -> Screens.shown(ConfirmDialog.class) != null);
        Taps.inDialog(R.id.btnYes);
        JsonObject voucher = server().getAsJsonArray("vouchers").get(0).getAsJsonObject();
        // The voucher's batch value is 100, and 100 miles are taken, from 300 down to 200.
        assertEquals(100, voucher.get("batchValue").getAsInt());
        assertEquals("tel:*123*" + voucher.get("voucherPin").getAsString() + "%23", shadowOf(miles).getNextStartedActivity().getDataString());
        assertEquals(200, server().get("points").getAsDouble(), 0);
    }

    @Test
    public void milesBecomeWalletCredit() throws Exception {
        user("+251", 300);
        // The offers come as extras: the miles held as a string, a multiplier of 0.1 and two
        // values, 100 and 500.
        Intent offers = new Intent().putExtra("Points", "300").putExtra("multiplier", "0.1")
                .putStringArrayListExtra("exchange_values", new ArrayList<>(List.of("100", "500")));
        Activity exchange = host.launch(ExchangePoints.class, offers);
        RecyclerView list = exchange.findViewById(R.id.points_Exchange_recycler_view);
        // Row 1 asks 500 miles, more than the 300 held, so a notice refuses it.
        Screens.row(list, 1, 0);
        Taps.inDialog(R.id.btnYes);
        assertEquals("You do not have enough miles for this exchange.", Taps.text(Screens.dialog(), R.id.tvNotifyMessage));
        Taps.inDialog(R.id.btnClose);
        // Resetting toasts lets the wait below catch only the toast from the next exchange.
        ShadowToast.reset();
        Screens.row(list, 0, 0);
        Taps.inDialog(R.id.btnYes);
        Screens.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your miles were exchanged.", ShadowToast.getTextOfLatestToast());
        assertEquals(PointsDisplayActivtiy.class, Screens.next(exchange).getClass());
        assertEquals(200, server().get("points").getAsDouble(), 0);
        // Trace: 100 miles times the 0.1 multiplier gives 10 of wallet credit, leaving 200 miles.
        assertEquals(10, server().get("wallet").getAsDouble(), 0);
    }
}
