/*
 * Drives the real referral and transfer dialogs inside a Robolectric activity, types digits into
 * their phone fields one key at a time and reads back what each field kept. Anonymous subclasses
 * of the dialogs implement their abstract callbacks and copy what the dialog hands over into
 * one-slot arrays, which the test then checks. Each field is cleared with setText("") between the
 * nine-digit case and the leading-zero case.
 */
package com.renlaro.rider.components;

import android.app.Activity;
import android.widget.EditText;

import com.feres.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The length rules the referral and transfer dialogs put on a phone-number field as it is typed. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    /**
     * One shown activity per test instance, so each dialog has a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each key is appended as its own edit, so any length filter or watcher on the field sees
     * typing one key at a time; the return value is what is left after the last key.
     */
    private static String type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    @Test
    public void referralCodeTakesNineDigitsOrTenWithALeadingZeroAndIsHandedOn() {
        // A one-slot array, because the anonymous subclass can only capture effectively final
        // locals; the callback writes into slot 0.
        String[] submitted = new String[1];
        ReferralDialog dialog = new ReferralDialog(activity, false) {
            @Override public void onOkClicked() { }
            @Override public void onSubmitClicked(MyFontEdittextView codeInput) {
                submitted[0] = codeInput.getText().toString();
            }
            @Override public void onCloseClicked() { }
        };
        // The dialog is shown before its views are looked up below.
        dialog.show();
        EditText code = dialog.findViewById(R.id.tvReferralCode);
        // A number starting with 9 keeps nine digits: of the ten keys, the tenth is dropped.
        assertEquals("912345678", type(code, "9123456789"));
        code.setText("");
        // With a leading 0 the limit is ten: of "09123456789" (eleven keys), the eleventh is
        // dropped.
        assertEquals("0912345678", type(code, "09123456789"));
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The submit click passes the field itself, and its text keeps the leading zero.
        assertEquals("0912345678", submitted[0]);
    }

    @Test
    public void transferNumberFollowsTheSameRuleAndTheChosenTypeIsHandedOn() {
        // Starts at -1, so a callback that never ran cannot pass for type 0.
        int[] chosenType = {-1};
        String[] number = new String[1];
        TransferPointsDialog dialog = new TransferPointsDialog(activity, "Transfer", "Send", "Cancel",
                "Phone", "Amount", false, true) {
            @Override public void onDisableClicked() { }
            @Override public void onEnableClicked(EditText numberInput, EditText amountInput, int selectedType) {
                number[0] = numberInput.getText().toString();
                chosenType[0] = selectedType;
            }
            @Override public void onForgotPassword() { }
        };
        dialog.show();
        EditText phone = dialog.findViewById(R.id.etNumber);
        // Eleven keys, one more than in the referral case; nine digits are still kept.
        assertEquals("912345678", type(phone, "91234567899"));
        phone.setText("");
        assertEquals("0912345678", type(phone, "091234567899"));
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbDriver)).setChecked(true);
        // With the driver box checked, the click reports type 0.
        dialog.findViewById(R.id.btnEnablePassword).performClick();
        assertEquals("0912345678", number[0]);
        assertEquals(0, chosenType[0]);
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbUser)).setChecked(true);
        // After the user box is checked, the same click reports type 1.
        dialog.findViewById(R.id.btnEnablePassword).performClick();
        assertEquals(1, chosenType[0]);
    }
}
