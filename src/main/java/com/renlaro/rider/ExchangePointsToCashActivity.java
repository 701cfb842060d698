/*
 * Lets the rider spend a points balance on cash, airtime, a voucher or internet data, and the
 * "type" intent extra (0, 1 or 2) picks the kind. Cash packages come from the server. Airtime and
 * data options are read from static state of ExchangeToAirtimeActivity. Both lists appear in a
 * two-column grid, and a row tap stores the picked miles in selectedAmount. A tap then leads
 * through validation, an optional ATM-card dialog for cash and a confirm dialog to one exchange
 * request. Each request goes out through ApiRequest2 with this activity as listener and a request
 * code, and onResponse2 routes each reply by that code to a handler that dismisses the progress
 * view and updates the screen or the notification dialog.
 */
package com.renlaro.rider;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.feres.user.R;
import com.renlaro.rider.components.AtmCardDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.components.NotificationDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ExchangeValue;

/**
 * Selection state lives in fields that the dialogs, adapters and request methods share. The value
 * picked in a grid row is therefore the one sent when a dialog is later confirmed, and a new tap
 * overwrites it.
 */
public class ExchangePointsToCashActivity extends BaseActivity {

    /**
     * Holds the balance and the option grid. It is hidden when a cash-out succeeds or when no
     * options exist.
     */
    public LinearLayout balanceLayout;
    /**
     * Becomes visible only after a successful cash-out, replacing the balance area.
     */
    public LinearLayout successLayout;
    /**
     * Balance from the "point" intent extra, or 0 when the activity starts without extras. Every
     * exchange request and the ATM lookup refuse to send when this is below selectedAmount.
     */
    public int points;
    private MyFontButton exchangeButton;
    /**
     * Airtime or data options, assigned in onCreate from the reference held in
     * ExchangeToAirtimeActivity.exchangeOptions for types 1 and 2. Each element is read for
     * "miles" and "value".
     */
    public JSONArray jsonValues;
    /**
     * Current card dialog. dismissAtmDialog resets it to null, so the next showAtmDialog builds a
     * new one.
     */
    public AtmCardDialog atmDialog;
    /**
     * Unit shown in JSON option rows. onCreate sets it from
     * ExchangeToAirtimeActivity.currencyUnit, and in data mode a row's "unit" can replace it.
     */
    public String currency = "";
    /*
   Ui Components
    * */
    private MyFontTextView contactSupportText;
    private MyFontTextView noItemText;
    private MyFontTextView convertedAmountText;
    private MyFontButton okButton;
    private MyFontTextViewSemiBold balanceText;
    private MyFontTextView balanceLabel;
    private MyFontTextView conversionInfoText;

    private RecyclerView recyclerView;
    private ExchangeValuesAdapter valuesAdapter;
    private List<ExchangeValue> values;
    private NotificationDialog successDialog;
    private ConfirmDialog convertDialog;
    /**
     * Miles of the picked option, sent as "amount" in each exchange request. 0 means nothing is
     * picked, and the validation paths answer that with a toast.
     */
    private int selectedAmount = 0;
    /**
     * Package id of the tapped cash row, sent as "_id" in the cash-out request.
     */
    private String selectedId = "";
    /** Money value of the picked cash package. */
    private int selectedValue = 0;
    /**
     * Card number typed in the ATM dialog. When it is empty, exchangePointsToCash falls back to
     * the number stored in preferences.
     */
    String atmNumber = "";
    /**
     * 0 cash, 1 airtime, 2 data, from the "type" extra. It picks the toolbar title, the list
     * source, the confirm wording and the request sent on confirm.
     */
    private int exchangeType = 0;
    private JsonValuesAdapter jsonAdapter;
    /**
     * Dialog offered after a successful voucher exchange to dial the voucher code.
     */
    public ConfirmDialog airtimeDialog;

    /**
     * Mirrors the card dialog's checkbox. It reaches preferences only when a cash-out is sent with
     * a typed number.
     */
    private boolean saveAtmChecked = false;

    /**
     * Acts only on a dialog that is showing. A dialog that was built but never shown stays in the
     * field until the next showAtmDialog replaces it.
     */
    private void dismissAtmDialog() {
        if (atmDialog != null && atmDialog.isShowing()) {
            atmDialog.dismiss();
            atmDialog = null;
        }
    }

    /**
     * Runs from the notification dialog's close button and acts only while that dialog is still
     * showing. It then dismisses the dialog, clears the field and opens PointsDisplayActivtiy.
     * CLEAR_TOP brings a running instance of that activity forward by closing the activities above
     * it in the task.
     */
    private void navigateToPointsDisplay() {
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
            successDialog = null;
            Intent intent = new Intent(this, PointsDisplayActivtiy.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Used by the airtime and data grid. It needs both a positive amount and a non-empty
     * selectedTelecomCompany from ExchangeToAirtimeActivity. With amount 0, the amount toast is
     * shown even if no company is set. It does not compare with points; the exchange methods do
     * that before sending.
     */
    private void validateSelection() {
        if (selectedAmount > 0 && !Objects.equals(ExchangeToAirtimeActivity.selectedTelecomCompany, "")) {
            showConfirmDialog();
        } else if (selectedAmount == 0) {
            AppUtils.showToast(getString(R.string.text_select_exchange_amout), this);
        } else if (Objects.equals(ExchangeToAirtimeActivity.selectedTelecomCompany, "")) {
            AppUtils.showToast(getString(R.string.text_select_telecom), this);
        }
    }

    /**
     * Used for cash packages. Example: with points 500, a 300-mile row opens the confirm dialog,
     * and a 600-mile row shows the text_amount_withdraw toast.
     */
    private void validateAmount() {
        if (selectedAmount > 0) {
            if (selectedAmount <= points) {
                showConfirmDialog();
            } else {
                AppUtils.showToast(getString(R.string.text_amount_withdraw), this);
            }
        } else {
            AppUtils.showToast(getString(R.string.text_select_exchange_amout), this);
        }
    }

    /**
     * Sent for exchangeType 2 after confirm. The balance is checked again here. If it is short, no
     * request goes out and the error_code_78 text appears in the notification dialog. The reply
     * arrives in onResponse2 under code 76.
     */
    private void exchangeMilesToInternetData() {
        JSONObject param = new JSONObject();
        try {
            if (points >= selectedAmount) {
                param.accumulate("user_id", preferenceManager.getUserId());
                param.accumulate("amount", String.valueOf(selectedAmount));
                param.accumulate("telecom_company", ExchangeToAirtimeActivity.selectedTelecomCompany);
                param.accumulate("token", preferenceManager.getSessionToken());
                // The progress view stays up until the matching handler or the empty-response
                // branch of onResponse2 dismisses it.
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, "https://api.rideshare.example/exchange_miles_to_internet_data", param, 76, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showErrorDialog(getString(R.string.error_code_78));
            }
        } catch (JSONException err) {
            AppLogger.logException("PointsExchange", err);
        }
    }

    /**
     * Both outcomes show the server's "state" text in the notification dialog, whose close button
     * returns to the points screen. A reply missing "state" or "success" only logs the
     * JSONException, and by then the progress view is already gone.
     */
    private void handleInternetDataResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean status = jsonObject.getBoolean("success");
            if (status) {
                showErrorDialog(message);
            } else {
                showErrorDialog(message);
            }
        } catch (JSONException err) {
            AppLogger.logException("POINTS_EXHANGE", err);
        }
    }

    /**
     * Looks up the card entered in the ATM dialog. The number may be empty when a card is already
     * saved, because onConfirmClicked lets that through. The reply comes back under code 790.
     */
    private void fetchAtmInfo() {
        JSONObject param = new JSONObject();
        try {
            if (points >= selectedAmount) {
                param.accumulate("user_id", preferenceManager.getUserId());
                param.accumulate("token", preferenceManager.getSessionToken());
                param.accumulate("atm_number", atmNumber);
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, "https://api.rideshare.example/get_atm_info", param, 790, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showErrorDialog(getString(R.string.error_code_78));
            }

        } catch (JSONException err) {
            AppLogger.logException("PointsExchange", err);
        }
    }

    /**
     * On success the card dialog reopens with flag true and the owner details from "data", so the
     * user can check the card; its onYesClicked then runs validateAmount. The local atmNumber
     * shadows the field, so the field keeps the number the user typed, not the one the server
     * returns.
     */
    private void handleAtmInfoResponse(final String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("success");
            if (status) {
                final JSONObject atmInfoObject = jsonObject.getJSONObject("data");
                final String customerName = atmInfoObject.getString("customer_name");
                final String cardOwner = atmInfoObject.getString("card_owner");
                final String atmNumber = atmInfoObject.getString("atm_number");
                showAtmDialog(true, customerName, cardOwner, atmNumber);
            } else {
                String message = jsonObject.getString("state");
                showErrorDialog(message);
            }
        } catch (JSONException err) {
            AppLogger.logException("POINTS_EXHANGE", err);
        }
    }

    /**
     * Called from onCreate only in cash mode, meaning any type other than 1 and 2. The package
     * list arrives under code 78.
     */
    private void fetchCashoutPackages() {
        JSONObject param = new JSONObject();
        try {
            param.accumulate("user_id", preferenceManager.getUserId());
            param.accumulate("token", preferenceManager.getSessionToken());
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest2(this, "https://api.rideshare.example/getuser_cashout_packages", param, 78, this, "POST");
        } catch (JSONException err) {
            AppLogger.logException("PointsExchange", err);
        }
    }

    /**
     * Builds a fresh values list from "data", and each element must carry "value", "miles" and
     * "_id". One bad element sends control to the catch, so no grid appears at all.
     */
    private void handlePackagesResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("success");
            if (status) {
                values = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // This local shadows the currency field. The preference currency is the default, a
                // top-level "currency" in the reply overrides it, and it is used only for this
                // adapter's rows.
                String currency = preferenceManager.getCurrency();
                if (jsonObject.has("currency")) {
                    currency = jsonObject.getString("currency");
                }
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ExchangeValue exchangeValue = new ExchangeValue();
                    exchangeValue.setValue(object.getInt("value"));
                    exchangeValue.setMiles(object.getInt("miles"));
                    exchangeValue.setSelected(false);
                    exchangeValue.setId(object.getString("_id"));
                    values.add(exchangeValue);
                }
                valuesAdapter = new ExchangeValuesAdapter(this, values, currency);
                recyclerView = (RecyclerView) findViewById(R.id.rcvAirExchange);
                // Two columns per row. The same RecyclerView id is used by showJsonValues, so only
                // one adapter is attached at a time.
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                recyclerView.setAdapter(valuesAdapter);
                balanceLayout.setVisibility(View.VISIBLE);
            } else {
                // A false success flag hides both layouts and shows the empty-list text instead.
                balanceLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException err) {
            AppLogger.logException("POINTS_EXHANGE", err);
        }
    }

    /**
     * With flag false it opens the entry form with empty details; with flag true it shows the
     * details found by fetchAtmInfo. A call while a dialog is showing is ignored. The callbacks
     * drive the flow: onConfirmClicked stores the typed number and starts the lookup, onYesClicked
     * goes on to validateAmount, and onAtmCheckChanged updates saveAtmChecked.
     */
    private void showAtmDialog(boolean flag, String customerName, String cardOwner, String atmNumber) {
        if (atmDialog != null && atmDialog.isShowing()) {
            return;
        }
        atmDialog = new AtmCardDialog(this, flag, customerName, cardOwner, atmNumber) {
            @Override
            public void onYesClicked() {
                // The dialog is closed before validation, so the confirm dialog or toast that
                // follows is not stacked behind it.
                dismissAtmDialog();
                validateAmount();
            }

            @Override
            public void onNoClicked() {
                dismissAtmDialog();
            }

            @Override
            public void onAtmCheckChanged(CheckBox cb) {
                saveAtmChecked = cb.isChecked();
            }

            @Override
            public void onConfirmClicked(MyFontEdittextView atmView) {
                // Written to the activity field, not a local, because exchangePointsToCash reads
                // it later when the request is built.
                ExchangePointsToCashActivity.this.atmNumber = atmView.getText().toString().trim();
                // An empty entry is refused only when no card is saved. With a saved card it goes
                // on to the lookup with an empty number.
                if (TextUtils.isEmpty(ExchangePointsToCashActivity.this.atmNumber) && !preferenceManager.isAtmSaved()) {
                    Toast.makeText(ExchangePointsToCashActivity.this, ExchangePointsToCashActivity.this.getResources().getString(R.string.text_atm_hint), Toast.LENGTH_SHORT).show();

                }else{
                    dismissAtmDialog();
                    fetchAtmInfo();
                }
            }
        };
        // Skips showing once the activity is finishing, so no window is attached to an activity
        // that is closing.
        if(!isFinishing()) {
            atmDialog.show();
        }
    }

    /**
     * Shows errors and success messages alike. If a notification dialog is already up, only its
     * text is replaced, so repeated calls do not stack dialogs. Otherwise a new one is made whose
     * close button leads to navigateToPointsDisplay.
     */
    private void showErrorDialog(String message) {
        if(successDialog != null && successDialog.isShowing()) {
            successDialog.setMessage(message);
        }else{
            successDialog = new NotificationDialog(this, message, getResources().getString(R.string.done_text)) {
                @Override
                public void onCloseClicked() {
                    navigateToPointsDisplay();
                }
            };
            successDialog.show();
        }
    }

    /**
     * Chosen on confirm for airtime when getAirtimeTopUpMode is not 0. It sends the amount and the
     * telecom company picked in ExchangeToAirtimeActivity, and the reply comes under code 710.
     */
    private void exchangePointsToAirtime() {
        JSONObject param = new JSONObject();
        try {
            if(points >= selectedAmount) {
                param.accumulate("user_id", preferenceManager.getUserId());
                param.accumulate("amount", String.valueOf(selectedAmount));
                param.accumulate("telecom_company", ExchangeToAirtimeActivity.selectedTelecomCompany);
                param.accumulate("token", preferenceManager.getSessionToken());
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, "https://api.rideshare.example/exchange_points_to_airtime", param, 710, this, "POST");
            }else{
                AppUtils.dismissProgressDialog();
                showErrorDialog(getString(R.string.error_code_78));
            }
        } catch (JSONException err) {
            AppLogger.logException("PointsExchange", err);
        }
    }

    /**
     * Shows the "state" text either way. The selection is kept, unlike after a voucher exchange.
     */
    private void handleAirResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean status = jsonObject.getBoolean("success");
            if (status) {
                showErrorDialog(message);
            } else {
                showErrorDialog(message);
            }
        } catch (JSONException err) {
            AppLogger.logException("POINTS_EXHANGE", err);
        }
    }

    /**
     * Cash-mode request sent after confirm; the reply arrives under code 720.
     */
    private void exchangePointsToCash() {
        JSONObject param = new JSONObject();
        try {
            if(points >= selectedAmount) {
                // The save choice and number are persisted before the request is sent, so they are
                // kept even if the cash-out fails. With a saved card no number was entered, and the
                // saved one is sent.
                if (TextUtils.isEmpty(atmNumber)) {
                    atmNumber = preferenceManager.getAtmNumber();
                } else {
                    preferenceManager.putAtmSaved(saveAtmChecked);
                    preferenceManager.putAtmNumber(atmNumber);
                }
                // "amount" carries the package's miles and "_id" the package id, both set by the
                // row tap in ExchangeValuesAdapter.
                param.accumulate("user_id", preferenceManager.getUserId());
                param.accumulate("amount", String.valueOf(selectedAmount));
                param.accumulate("token", preferenceManager.getSessionToken());
                param.accumulate("_id", selectedId);
                param.accumulate("atm_number", atmNumber);
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, "https://cash.rideshare.example/exchange_points_to_cash", param, 720, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showErrorDialog(getString(R.string.error_code_78));
            }

        } catch (JSONException err) {
            AppLogger.logException("PointsExchange", err);
        }
    }

    /**
     * Success replaces the balance area with the success layout and a summary built from
     * selectedValue and the preference currency. Failure shows the server text in the notification
     * dialog and leaves the grid in place.
     */
    private void handleCashResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean status = jsonObject.getBoolean("success");
            if (status) {
                // The money of the picked package, not its miles. The colours only style the two
                // parts of the HTML text.
                message = "<font color=#98A3C1>" + getResources().getString(R.string.text_miles_to_cash) + "</font> <br/><font color=#2D3653>" + preferenceManager.getCurrency() + " " + selectedValue + "</font><font color=#98A3C1> " + getResources().getString(R.string.text_amount_to) + "</font><font color=#2D3653> " + getResources().getString(R.string.text_mobile_money) + "</font>";
                // Html.fromHtml turns the font and break tags into styled text, so the message is
                // shown formatted rather than as raw markup.
                convertedAmountText.setText(Html.fromHtml(message));
                balanceLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            } else {
                showErrorDialog(message);
            }
        } catch (JSONException err) {
            AppLogger.logException("POINTS_EXHANGE", err);
        }
    }

    /**
     * Chosen on confirm for airtime when getAirtimeTopUpMode returns 0. The reply comes under code
     * 740.
     */
    private void exchangePointsToVoucher() {
        JSONObject param = new JSONObject();
        try {
            if(points >= selectedAmount) {
                param.accumulate("user_id", preferenceManager.getUserId());
                param.accumulate("amount", String.valueOf(selectedAmount));
                param.accumulate("telecom_company", ExchangeToAirtimeActivity.selectedTelecomCompany);
                param.accumulate("token", preferenceManager.getSessionToken());
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, "https://api.rideshare.example/exchange_points_to_voucher", param, 740, this, "POST");
            }else{
                AppUtils.dismissProgressDialog();
                showErrorDialog(getString(R.string.error_code_78));
            }
        } catch (JSONException err) {
            AppLogger.logException("PointsExchange", err);
        }
    }

    /**
     * On success the reply must also carry "card_number" and "telecom_company", which feed
     * showAirtimeDialog. If either is missing, the JSONException is only logged and no dialog
     * appears.
     */
    private void handleVoucherResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean status = jsonObject.getBoolean("success");
            if (status) {
                String cardNumber = jsonObject.getString("card_number");
                String telecomCompany = jsonObject.getString("telecom_company");
                showAirtimeDialog(cardNumber, telecomCompany);
                // Clearing the amount makes the exchange button and validateSelection ask for a
                // new choice before another exchange.
                selectedAmount = 0;

            } else {
                showErrorDialog(message);
            }

        } catch (JSONException err) {
            AppLogger.logException("POINTS_EXHANGE", err);
        }
    }

    /**
     * jsonValues must be non-null here, since length() is called on it. An empty array gives the
     * same empty-list state as a failed package fetch.
     */
    private void showJsonValues() {
        if (jsonValues.length() > 0) {
            jsonAdapter = new JsonValuesAdapter(this, jsonValues);
            recyclerView = (RecyclerView) findViewById(R.id.rcvAirExchange);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(jsonAdapter);
            balanceLayout.setVisibility(View.VISIBLE);
        } else {
            balanceLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Toolbar back goes through onBackPressed, so the same slide animation applies.
     */
    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    /**
     * A disabled location setting shows the map dialog, and re-enabling it dismisses that dialog.
     */
    @Override
    public void onLocationStateChanged(boolean isLocationEnabled) {
        if(isLocationEnabled) {
            dismissMapDialog();
        }else{
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // An empty response dismisses the progress view and is dropped before any handler runs.
        if(TextUtils.isEmpty(response)) {
            AppUtils.dismissProgressDialog();
            return;
        }
        // Each code matches the one a sender method passed to ApiRequest2. A code not listed here
        // is ignored, and any progress view is left in place.
        switch (requestCode) {
            case 76:
                AppLogger.log("EXCHANGE_MILES_TO_INTERNET_DATA", response);
                handleInternetDataResponse(response);
                break;
            case 78:
                AppLogger.log("GETUSER_CASHOUT_PACKAGES", response);
                handlePackagesResponse(response);
                break;
            case 710:
                AppLogger.log("POINTS_AIR_EXHANGE", response);
                handleAirResponse(response);
                break;
            case 720:
                AppLogger.log("POINTS_CASH_EXHANGE", response);
                handleCashResponse(response);
                break;
            case 740:
                AppLogger.log("POINTS_VOUCHER_EXHANGE", response);
                handleVoucherResponse(response);
                break;
            case 790:
                AppLogger.log("GET_ATM_INFO", response);
                handleAtmInfoResponse(response);
                break;
        }
    }

    /**
     * Losing the network shows the settings dialog, and regaining it dismisses the dialog.
     */
    @Override
    public void onConnectivityChanged(boolean isNetworkEnabled) {
        if (isNetworkEnabled) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onCancelRequested() {

    }

    /**
     * The message names the amount in miles with wording for the mode; types other than 1 and 2
     * get the cash text. Confirming dismisses the dialog and sends one request: type 0 sends cash,
     * type 2 sends data, and anything else takes the airtime path, where getAirtimeTopUpMode 0
     * selects the voucher request. Example: type 1, mode 0 and 300 miles call
     * exchangePointsToVoucher with amount "300".
     */
    protected void showConfirmDialog() {
        String strMessage;
        if(exchangeType == 1) {
            strMessage = getString(R.string.msg_are_you_sure_converting_airtime, "" + selectedAmount);
        }else if(exchangeType == 2) {
            strMessage = getString(R.string.msg_are_you_sure_converting_data_bundle, "" + selectedAmount);
        }else{
            strMessage = getString(R.string.text_cash_out_confirm, "" + selectedAmount);
        }
        convertDialog = new ConfirmDialog(this, getString(R.string.text_exchange_to_cash), strMessage, getString(R.string.text_convert), getString(R.string.text_cancel), false) {
            @Override
            public void onNoClicked() {
                convertDialog.dismiss();
            }

            @Override
            public void onYesClicked() {
                convertDialog.dismiss();
                if (exchangeType == 0) {
                    exchangePointsToCash();
                }else if(exchangeType == 2) {
                    exchangeMilesToInternetData();
                }else{
                    if(preferenceManager.getAirtimeTopUpMode() == 0) {
                        exchangePointsToVoucher();
                    }else{
                        exchangePointsToAirtime();
                    }
                }
            }
        };
        convertDialog.show();
    }
    /**
     * Shown after a voucher exchange. The yes button matches the trimmed company name against
     * three fixed names to pick a short-code resource, then passes code plus voucher plus "#" to
     * dialPhone. An unmatched name leaves the prefix empty. Uri.encode turns "#" into %23, so it
     * is not read as the start of a URI fragment.
     */
    public void showAirtimeDialog(final String voucher, final String telecomCompany) {
        if(airtimeDialog != null && airtimeDialog.isShowing()) {
            return;
        }
        airtimeDialog = new ConfirmDialog(this , getString(R.string.text_exchange_to_airtime), getString(R.string.text_miles_message), getString(R.string.text_ok), getString(R.string.text_no), true) {
            @Override
            public void onYesClicked() {
                airtimeDialog.dismiss();
                String ussdCode = "";
                if (TextUtils.equals(telecomCompany.trim(), "Zain/زين")){
                    ussdCode = getString(R.string.ussd_short_code_zain);

                }else if (TextUtils.equals(telecomCompany.trim(), "Sudani/سوداني")){
                    ussdCode = getString(R.string.ussd_short_code_sudani);

                }else if (TextUtils.equals(telecomCompany.trim(), "MTN/ام تي ان")){
                    ussdCode = getString(R.string.ussd_short_code_mtn);
                }
                dialPhone(Uri.encode(ussdCode + voucher +"#"));
            }

            @Override
            public void onNoClicked() {
                airtimeDialog.dismiss();
            }
        };
        if(!isFinishing()) {
            airtimeDialog.show();
        }
    }
    /**
     * Grid adapter for cash packages. It shares the values list with the activity and writes the
     * tapped row's miles, id and value into the activity's selection fields.
     */
    public class ExchangeValuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ExchangePointsToCashActivity activity;

        private final List<ExchangeValue> items;
        private String currency = "";

        public ExchangeValuesAdapter(ExchangePointsToCashActivity activity, List<ExchangeValue> items, String currency) {
            this.items = items;
            this.activity = activity;
            this.currency = currency;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Shows the row's value and miles plus the currency given at construction, which comes
         * from the packages reply or from preferences.
         */
        @SuppressLint({"SetTextI18n", "ResourceAsColor"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ValueViewHolder viewHolder = (ValueViewHolder) holder;
            final ExchangeValue item = items.get(position);
            viewHolder.valueText.setText("" + item.getValue());
            viewHolder.milesText.setText("" + item.getMiles());
            viewHolder.currencyText.setText(currency);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashable_layout, parent, false);
            return new ValueViewHolder(view);
        }

        /**
         * Only the card view takes clicks, and the holder is its own listener.
         */
        private class ValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontTextView valueText;
            MyFontTextView milesText;
            MyFontTextView currencyText;
            CardView cardView;

            public ValueViewHolder(View itemView) {
                super(itemView);
                valueText = (MyFontTextView) itemView.findViewById(R.id.tvValue);
                milesText = (MyFontTextView) itemView.findViewById(R.id.tvMiles);
                currencyText = (MyFontTextView) itemView.findViewById(R.id.tvCurrency);
                cardView = (CardView) itemView.findViewById(R.id.cvDrawableValues);
                cardView.setOnClickListener(this);

            }

            /**
             * Exactly one item ends up selected: all items are cleared, the tapped one is set, and
             * the whole grid redraws.
             */
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cvDrawableValues:
                        int position = getAdapterPosition();
                        int count = items.size();
                        for(int i=0;i<count;i++) {
                            ExchangeValue value = items.get(i);
                            value.setSelected(false);
                        }
                        ExchangeValue item = items.get(position);
                        item.setSelected(true);
                        valuesAdapter.notifyDataSetChanged();
                        // selectedAmount holds miles, which are compared with points, while
                        // selectedValue holds the money shown in the success text.
                        selectedAmount =  item.getMiles();
                        selectedId = item.getId();
                        selectedValue = item.getValue();
                        // Sudanese users without a saved ATM card enter one first
                        if (preferenceManager.getCountryCode().equals("+249") && !preferenceManager.isAtmSaved()){
                            showAtmDialog(false, "","","");
                        }else {
                            // When no card entry is needed, the tap goes straight to the balance
                            // check and the confirm dialog.
                            validateAmount();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Grid adapter over the JSON options for airtime and data. It reads each row straight from the
     * array instead of from model objects.
     */
    public class JsonValuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ExchangePointsToCashActivity activity;
        private JSONArray values;

        public JsonValuesAdapter(ExchangePointsToCashActivity activity, JSONArray values) {
            this.values = values;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return values.length();
        }


        @SuppressLint({"ResourceAsColor", "SetTextI18n"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JsonValueViewHolder viewHolder = (JsonValueViewHolder) holder;
            try {
                JSONObject object = values.getJSONObject(position);
                viewHolder.milesText.setText("" + object.getString("miles"));
                viewHolder.valueText.setText("" + object.getString("value"));
                // A "unit" on a row is written to the activity's currency field, not to a local,
                // so later rows without a unit show the last unit seen.
                if (exchangeType == 2 && object.has("unit"))
                    currency = object.getString("unit");
                viewHolder.currencyText.setText(currency);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashable_layout, parent, false);
            return new JsonValueViewHolder(view);
        }

        private class JsonValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontTextView valueText;
            MyFontTextView milesText;
            MyFontTextView currencyText;
            CardView cardView;

            public JsonValueViewHolder(View itemView) {
                super(itemView);
                valueText = (MyFontTextView) itemView.findViewById(R.id.tvValue);
                milesText = (MyFontTextView) itemView.findViewById(R.id.tvMiles);
                currencyText = (MyFontTextView) itemView.findViewById(R.id.tvCurrency);
                cardView = (CardView) itemView.findViewById(R.id.cvDrawableValues);
                cardView.setOnClickListener(this);
            }

            /**
             * Marks the JSON row with isSelected and reads miles through getInt, which also
             * accepts a numeric string such as "300". A non-numeric value is logged and the tap
             * does nothing more.
             */
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cvDrawableValues:
                        int position = getAdapterPosition();
                        try {
                            JSONObject object = values.getJSONObject(position);
                            object.put("isSelected", true);
                            selectedAmount = object.getInt("miles");
                            validateSelection();
                        } catch (JSONException e) {
                            AppLogger.log("isSelectedJSONException", e.getMessage());
                            e.printStackTrace();
                        }

                        break;
                }
            }
        }
    }

    /**
     * Uses the reverse of the slide used when navigateToPointsDisplay opens the points screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Handles the three views that onCreate registers with this activity as their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                openPointsDisplayTop();
                break;
            case R.id.tvContactSupport:
                openContactUs();
                break;
            case R.id.btnExchangeToAir:
                // These are the checks of validateAmount, plus card entry for cash-out.
                if (selectedAmount > 0) {
                    // Example: in cash mode with country code +249, no saved card and nothing
                    // typed yet, this opens card entry. Once a number is typed, atmNumber is
                    // non-empty and the balance check runs instead.
                    if (exchangeType == 0 && preferenceManager.getCountryCode().equals("+249") && !preferenceManager.isAtmSaved() && TextUtils.isEmpty(atmNumber)) {
                        showAtmDialog(false, "", "", "");
                    } else if (selectedAmount <= points) {
                        showConfirmDialog();
                    } else {
                        AppUtils.showToast(getString(R.string.text_amount_withdraw), this);
                    }
                } else {
                    AppUtils.showToast(getString(R.string.text_select_exchange_amout), this);
                }
                break;

        }
    }

    /**
     * Views are bound before the extras are read, because the balance text is written from points
     * at once. Without extras, points and exchangeType stay 0, which gives cash mode with a zero
     * balance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_points_to_cash);
        setupToolbar();
        contactSupportText = findViewById(R.id.tvContactSupport);
        noItemText = findViewById(R.id.tvNoItem);
        convertedAmountText = findViewById(R.id.tvConvertedAmount);
        balanceText = findViewById(R.id.tvBalance);
        balanceLabel = findViewById(R.id.tvAvBalanceLabel);
        conversionInfoText = findViewById(R.id.tvConversionInfo);
        // The label joins two strings, lowercasing the second.
        balanceLabel.setText(getResources().getString(R.string.text_miles) + " " + getResources().getString(R.string.active_miles).toLowerCase());
        balanceLayout = findViewById(R.id.llBalance);
        successLayout = findViewById(R.id.llSuccess);
        contactSupportText.setText(getResources().getString(R.string.text_need_help) + "\n" + getResources().getString(R.string.text_contact_support));
        contactSupportText.setOnClickListener(this);
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            points = getIntent().getIntExtra("point", 0);
            balanceText.setText(points + "");
            exchangeType = getIntent().getIntExtra("type", 0);
        }
        exchangeButton = findViewById(R.id.btnExchangeToAir);
        exchangeButton.setOnClickListener(this);
        currency = ExchangeToAirtimeActivity.currencyUnit;
        // Types 1 and 2 take their options from ExchangeToAirtimeActivity, so that screen must
        // have filled exchangeOptions first. Every other type fetches packages from the server.
        if (exchangeType == 1) {
            setToolbarTitle(getResources().getString(R.string.text_airtime_title));
            conversionInfoText.setText(getResources().getString(R.string.text_msg_cash_out));
            jsonValues = ExchangeToAirtimeActivity.exchangeOptions;
            showJsonValues();
        } else if (exchangeType == 2) {
            setToolbarTitle(getResources().getString(R.string.text_data_bundle));
            conversionInfoText.setText(getResources().getString(R.string.text_msg_cash_out));
            jsonValues = ExchangeToAirtimeActivity.exchangeOptions;
            showJsonValues();
        } else {
            setToolbarTitle(getResources().getString(R.string.text_with_draw));
            fetchCashoutPackages();
            conversionInfoText.setText(getResources().getString(R.string.text_msg_cash_out));
        }
        AppLogger.log("bbbbbbbbbbbbbbbbbbb", currency);
    }
}
