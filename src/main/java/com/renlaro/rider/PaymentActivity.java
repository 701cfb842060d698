/*
 * Shows the rider's wallet balance and lets them turn wallet use on or off, recharge the wallet
 * through an Ebirr payment, or register as an Ebirr user. onCreate binds the views and calls
 * fetchUserPoints. Each server call is an ApiRequest2 POST tagged with a request code, and every
 * reply comes back through onResponse2, which routes by that code to a handle...Response method
 * that updates the views. Dialogs collect the names, PIN and amount into fields and ask for
 * confirmation before sending. Results appear in a NotificationDialog whose close button restarts
 * the activity, so the balance is fetched again.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.AddWalletDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.EbirrRegisterDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NotificationDialog;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This instance is the listener for the click and server-response callbacks wired in onCreate and
 * for the admin and connectivity callbacks registered in onResume.
 */
public class PaymentActivity extends BaseActivity {

    LinearLayout addWalletLayout, registerEbirrLayout;
    private MyFontTextView walletAmountText, toolbarTitleText, walletStatusText;
    private MyFontButton addWalletAmountButton,registerEbirrButton;
    private SwitchCompat walletSwitch;
    private Button addWalletButton;

    private AddWalletDialog addWalletDialog;
    private EbirrRegisterDialog registerEbirrDialog;
    private NotificationDialog notificationDialog;
    /**
     * Filled by the dialog callbacks when the user submits, and read later when the confirm
     * dialog's Yes is clicked; firstName and lastName are read again in
     * handleRegisterEbirrResponse after the server replies.
     */
    String walletPin, walletAmountInput, firstName, middleName, lastName;

    /**
     * Shared by the registration and recharge flows; whichever flow runs replaces the previous
     * instance.
     */
    private ConfirmDialog confirmDialog;

    Long requestTime = System.currentTimeMillis() / 1000;
    String requestTimeString = requestTime.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        walletAmountText = (MyFontTextView) findViewById(R.id.tvWalletAmount);
        toolbarTitleText = (MyFontTextView) findViewById(R.id.tvToolbarTitle);
        walletStatusText = (MyFontTextView) findViewById(R.id.tvOnOff);
        addWalletAmountButton = (MyFontButton) findViewById(R.id.btnAddWalletAmount);
        registerEbirrButton = (MyFontButton) findViewById(R.id.btnRegisterEbirr);
        walletSwitch = (SwitchCompat) findViewById(R.id.switchWalletUsed);
        addWalletLayout = (LinearLayout) findViewById(R.id.llAddWallet);
        addWalletButton = (Button) findViewById(R.id.btnAdd_wallet);
        registerEbirrLayout = (LinearLayout) findViewById(R.id.llRegisterEBirr);

        // All five views route to onClick, which tells them apart by view id.
        walletSwitch.setOnClickListener(this);
        addWalletAmountButton.setOnClickListener(this);
        registerEbirrButton.setOnClickListener(this);
        registerEbirrLayout.setOnClickListener(this);
        addWalletButton.setOnClickListener(this);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet));

        toolbarTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf"));

        // Runs on every creation, including the one triggered by restartActivity, so the balance
        // and layout visibility are always rebuilt from a fresh server reply.
        fetchUserPoints();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume so this activity receives the callbacks while it is in
        // front.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isLocationEnabled) {
        if (isLocationEnabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }

    }

    @Override
    public void onResponse2(String json, int method) {
        // An empty reply only clears the progress dialog; no view changes, and a toggled wallet
        // switch keeps its new position.
        if (TextUtils.isEmpty(json)) {
            AppUtils.removeProgressDialog();
            return;
        }
        // the request code passed to ApiRequest2 identifies which call answered
        switch (method) {
            // 67 is the code fetchUserPoints sends, 49 is updateWalletStatus, 73 is
            // handleEbirrPayment and 93 is registerEbirrUser.
            case 67:
                AppLogger.debug("GET_USER_POINTS", json);
                handleUserPointsResponse(json);
                break;
            case 49:
                AppLogger.debug("CHANGE_USER_WALLET_STATUS", json);
                handleWalletStatusResponse(json);
                break;
            case 73:
                AppLogger.debug("EBIRR_PAYMENT_REQUEST", json);
                handleEbirrPaymentResponse(json);
                break;
            case 93:
                AppLogger.debug("register_ebirr_user", json);
                handleRegisterEbirrResponse(json);
                break;
        }
    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }

    /**
     * Sends the user id, session token and the three names with request code 93. It is called only
     * from the Yes button of the registration confirm dialog, after all three names were checked
     * as non-empty.
     */
    private void registerEbirrUser(String first,String middle,String last){
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.accumulate("user_id", preferenceManager.getUserId());
            mJsonObject.accumulate("token", preferenceManager.getSessionToken());
            mJsonObject.accumulate("first_name", first);
            mJsonObject.accumulate("middle_name", middle);
            mJsonObject.accumulate("last_name", last);
            new ApiRequest2(this, "https://api.example/register_ebirr_user", mJsonObject, 93, this, "POST");
        } catch (JSONException e) {
            AppLogger.error("ebirr_exception", e);
        }
        // The progress dialog stays up until handleRegisterEbirrResponse or an empty reply in
        // onResponse2 removes it.
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Sends user id, PIN and amount with request code 73; unlike the other requests here it
     * carries no session token. It is called only from the recharge confirm dialog's Yes button,
     * with the amount and PIN as typed.
     */
    private void handleEbirrPayment(String amount, String pin) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.accumulate("user_id", preferenceManager.getUserId());
            mJsonObject.accumulate("pin", pin);
            mJsonObject.accumulate("amount", amount);
            new ApiRequest2(this, "https://api.example/handle_ebirr_payment_user", mJsonObject, 73, this, "POST");
        } catch (JSONException e) {
            AppLogger.error("ebirr_exception", e);
        }
        AppUtils.showProgressDialog(this,getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Dismisses and clears the notification dialog before finishing, so the finishing instance
     * does not keep a dialog showing; the new instance repeats onCreate and fetches the balance
     * again.
     */
    private void restartActivity() {
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }
        Intent mIntent = new Intent(this, PaymentActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void handleEbirrPaymentResponse(String jsonString) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject mJsonObject = new JSONObject(jsonString);
            // state is read before success is checked, so the reply must carry it in both
            // outcomes; if it is absent the JSONException branch runs and no notification is
            // shown.
            String state = mJsonObject.getString("state");

            if (mJsonObject.getBoolean("success")) {
                showNotification(getResources().getString(R.string.text_wallet_recharge_suucess));
            } else {
                showNotification(state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleRegisterEbirrResponse(String jsonString) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject mJsonObject = new JSONObject(jsonString);

            if (mJsonObject.getBoolean("success")) {
                // The stored display name joins only first and last name; for inputs F, M and L it
                // becomes "F L".
                preferenceManager.setUserName(firstName + " " + lastName);
                showNotification(getResources().getString(R.string.message_code_101));
            } else {
                showNotification(mJsonObject.getString("state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchUserPoints() {
        JSONObject mJsonObject = new JSONObject();

        try {
            mJsonObject.accumulate("user_id", preferenceManager.getUserId());
            mJsonObject.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, "https://api.example/points", mJsonObject, 67, this, "POST");
        } catch (JSONException e) {
            AppLogger.error("GET_USER_POINTS_Exception", e);
        }
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Both success and failure paths remove the progress dialog that fetchUserPoints opened.
     */
    private void handleUserPointsResponse(String jsonString) {
        try {
            JSONObject mJsonObject = new JSONObject(jsonString);
            if (mJsonObject.getBoolean("success")) {
                AppUtils.removeProgressDialog();
                JSONObject jsonObjectUser = mJsonObject.getJSONObject("user");
                // The add-wallet layout is made visible only for an Ebirr user who also has the
                // wallet enabled or is a student; the register layout below appears only for
                // non-Ebirr users.
                if (mJsonObject.optBoolean("wallet_on_off") || jsonObjectUser.getInt("is_student") == 1) {
                    if(jsonObjectUser.getInt("is_ebirr_user")==1){
                        addWalletLayout.setVisibility(View.VISIBLE);
                    }
                }
                if(jsonObjectUser.getInt("is_ebirr_user")==0) {
                    registerEbirrLayout.setVisibility(View.VISIBLE);
                }
                if (jsonObjectUser.getString("wallet") != null) {
                    // The balance is converted before display: a wallet string "100" with a
                    // currency rate of 2.5 gives 250, which formatDecimal then formats after the
                    // currency prefix.
                    walletAmountText.setText(preferenceManager.getWalletCurrency() + " " + AppUtils.formatDecimal(Float.parseFloat(jsonObjectUser.getString("wallet")) * preferenceManager.getCurrencyRate()));
                    // The switch and its label reflect the server's is_use_wallet value; 1 means
                    // on, any other value means off.
                    if (jsonObjectUser.getInt("is_use_wallet") == 1) {
                        walletSwitch.setChecked(true);
                        walletStatusText.setText(getResources().getString(R.string.text_wallet_on));
                    } else {
                        walletSwitch.setChecked(false);
                        walletStatusText.setText(getResources().getString(R.string.text_wallet_off));
                    }
                } else {
                    walletAmountText.setText(preferenceManager.getWalletCurrency() + " 0");
                }
            } else {
                // On failure only the progress dialog goes away; the balance text and layouts keep
                // their state from the layout file.
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppUtils.removeProgressDialog();
            AppLogger.error("ProfileActivity", e);
        }
    }

    private void handleWalletStatusResponse(String json) {
        try {
            JSONObject mJsonObject = new JSONObject(json);
            if (mJsonObject.getBoolean("success")) {
                AppUtils.removeProgressDialog();
                // On success the switch follows the value the server returns, not the value the
                // user clicked.
                if (mJsonObject.getInt("is_use_wallet") == 1) {
                    walletSwitch.setChecked(true);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_on));
                } else {
                    walletSwitch.setChecked(false);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_off));
                }

            } else {
                AppUtils.removeProgressDialog();
                // On failure the server's error code is shown as a toast, and the switch and label
                // go back to the state before the user's toggle.
                walletSwitch.setChecked(!walletSwitch.isChecked());
                walletStatusText.setText(getResources().getString(walletSwitch.isChecked() ? R.string.text_wallet_on : R.string.text_wallet_off));
                AppUtils.showErrorToast(mJsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLogger.error("ViewPaymentActivity", e);
        }
    }

    private void showRegisterEbirrDialog(){
        // The Not now button dismisses the dialog and toggles the keyboard; the close button only
        // dismisses it.
        registerEbirrDialog = new EbirrRegisterDialog(this, getResources().getString(R.string.text_register_ebirr), getResources().getString(R.string.text_register), getResources().getString(R.string.text_not_now)) {
            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onNegativeClicked() {
                dismiss();
                PaymentActivity.this.toggleKeyboard();
            }

            @Override
            public void onPositiveClicked(EditText nameText,EditText middleText,EditText lastText) {
                firstName = nameText.getText().toString();
                middleName = middleText.getText().toString();
                lastName = lastText.getText().toString();

                // Fields are checked in the order first, middle, last; the first empty one gets a
                // toast and focus, and the dialog stays open.
                if (TextUtils.isEmpty(firstName)) {
                    AppUtils.showToast(PaymentActivity.this.getString(R.string.msg_enter_name), PaymentActivity.this);
                    nameText.requestFocus();
                } else if (TextUtils.isEmpty(middleName)) {
                    AppUtils.showToast(PaymentActivity.this.getString(R.string.msg_enter_mname), PaymentActivity.this);
                    middleText.requestFocus();
                } else if (TextUtils.isEmpty(lastName)) {
                    AppUtils.showToast(PaymentActivity.this.getString(R.string.msg_enter_lname), PaymentActivity.this);
                    lastText.requestFocus();
                } else {
                    // The register dialog is closed before the confirm dialog opens; the names
                    // stay in the fields so the confirm's Yes can send them.
                    registerEbirrDialog.dismiss();
                    confirmDialog = new ConfirmDialog(PaymentActivity.this, PaymentActivity.this.getResources().getString(R.string.msg_confirmation), PaymentActivity.this.getResources().getString(R.string.msg_are_you_sure), PaymentActivity.this.getResources().getString(R.string.text_yes), PaymentActivity.this.getResources().getString(R.string.text_no), false) {
                        @Override
                        public void onNoClicked() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onYesClicked() {
                            confirmDialog.dismiss();
                            registerEbirrUser(firstName, middleName, lastName);
                        }
                    };
                    confirmDialog.show();
                }
            }
        };
        registerEbirrDialog.show();
    }

    private void showNotification(String msg) {
        // A dialog that is already showing is reused with the new message rather than stacked.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.setMessage(msg);
        } else {
            notificationDialog = new NotificationDialog(PaymentActivity.this, msg, getResources().getString(R.string.done_text)) {
                @Override
                public void onCloseClicked() {
                    // Closing the notification always restarts the activity, which refreshes the
                    // balance after a payment or registration.
                    restartActivity();
                }
            };
            notificationDialog.show();
        }
    }

    private void showAddWalletDialog() {
        addWalletDialog = new AddWalletDialog(this, getResources().getString(R.string.text_add_wallet_title)
                , getResources().getString(R.string.text_add_wallet),
                getResources().getString(R.string.text_not_now), false) {

            @Override
            public void onForgotPassword() {
                addWalletDialog.dismiss();
            }

            @Override
            public void onNoClicked() {
                addWalletDialog.dismiss();
                PaymentActivity.this.toggleKeyboard();
            }

            @Override
            public void onYesClicked(EditText amountText, EditText pinText) {
                walletPin = pinText.getText().toString();
                walletAmountInput = amountText.getText().toString();
                // The PIN is checked before the amount, so with both empty only the PIN toast
                // appears.
                if (TextUtils.isEmpty(walletPin)) {
                    AppUtils.showToast(PaymentActivity.this.getString(R.string.msg_enter_valid_pin), PaymentActivity.this);
                    pinText.requestFocus();
                } else if (TextUtils.isEmpty(walletAmountInput)) {
                    AppUtils.showToast(PaymentActivity.this.getString(R.string.text_enter_wallet_error), PaymentActivity.this);
                    amountText.requestFocus();
                } else {
                    if(TextUtils.isEmpty(walletPin)){
                        return;
                    } else {
                        // the PIN must be exactly four characters
                        int length = pinText.getText().toString().trim().length();
                        // The length is taken after trim, so " 1234 " counts as 4 and passes,
                        // while "123" or "12345" shows the invalid PIN toast and keeps the dialog
                        // open.
                        if(4 >= length && length >= 4) {
                            addWalletDialog.dismiss();

                            confirmDialog = new ConfirmDialog(PaymentActivity.this, PaymentActivity.this.getResources().getString(R.string.msg_confirmation)
                                    , PaymentActivity.this.getResources().getString(R.string.msg_are_you_sure_ebirr), PaymentActivity.this.getResources().getString(R.string.text_yes)
                                    , PaymentActivity.this.getResources().getString(R.string.text_no), false) {
                                @Override
                                public void onNoClicked() {
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void onYesClicked() {
                                    confirmDialog.dismiss();
                                    // Uses walletAmountInput and walletPin as they were when Yes
                                    // was clicked in the add-wallet dialog.
                                    handleEbirrPayment(walletAmountInput, walletPin);
                                }
                            };
                            confirmDialog.show();
                        } else {
                            AppUtils.showToast(PaymentActivity.this.getString(R.string.msg_enter_valid_pin), PaymentActivity.this);
                            pinText.requestFocus();
                        }
                    }
                }
            }
        };
        addWalletDialog.show();
    }

    /**
     * code is 1 to turn wallet use on and 0 to turn it off; the reply arrives in
     * handleWalletStatusResponse under request code 49.
     */
    private void updateWalletStatus(int code) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.accumulate("user_id", preferenceManager.getUserId());
            mJsonObject.accumulate("token", preferenceManager.getSessionToken());
            mJsonObject.accumulate("is_use_wallet", code);
            new ApiRequest2(this, "https://api.example/change_user_wallet_status", mJsonObject, 49, this, "POST");
            // The progress dialog is shown with an empty message and is removed by
            // handleWalletStatusResponse or by an empty reply.
            AppUtils.showProgressDialog(this, "", false, null);
        } catch (JSONException e) {
            AppLogger.error("ViewPaymentActivity", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide transition on the way out, after the superclass has finished the back
        // navigation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both ids open the Ebirr registration dialog.
            case R.id.btnAdd_wallet:
            case R.id.btnRegisterEbirr:
                showRegisterEbirrDialog();
                break;
            // Both ids open the recharge dialog.
            case R.id.btnAddWalletAmount:
            case R.id.llAddWallet:
                showAddWalletDialog();
                break;
            case R.id.switchWalletUsed:
                // A SwitchCompat has already flipped its checked state when the click arrives, so
                // isChecked is the state the user chose; the label is updated at once and
                // handleWalletStatusResponse reverts both if the server refuses.
                if (walletSwitch.isChecked()) {
                    updateWalletStatus(1);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_on));
                } else {
                    updateWalletStatus(0);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_off));
                }
                break;
        }
    }
}
