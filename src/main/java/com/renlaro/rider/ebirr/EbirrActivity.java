/*
 * Screen that logs a user into a remote account service with a four-character PIN, then shows a
 * grid of five services and a masked balance that is fetched on demand. Each request is a JSON
 * body sent through ApiRequest2 with this activity as the callback and a mode number (93 register,
 * 934 login, 940 balance) that onResponse2 uses to pick the handler. A successful login writes
 * session, subscription, customer and account ids into AppPreferences, and serviceRequest reads
 * them back to build balance requests. A balance reply with certain result codes clears the stored
 * session, which sends the screen back to the login form. A registration flow collects three names
 * through two dialogs before posting them, and a payment-option picker persists the chosen
 * option's url and name.
 */
package com.renlaro.rider.ebirr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ProgressHelper;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import app.models.ServiceItem;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.EbirrRegisterDialog;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.ebirr.views.ButtonCustomFonts;
import com.renlaro.rider.ebirr.views.CustomFontsEditText;
import com.renlaro.rider.ebirr.views.CustomFontsTextView;
import com.renlaro.rider.ebirr.views.EditTextCustomFonts;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.feres.user.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the login button, register link and hide/show icon,
 * and the response sink for every ApiRequest2 it creates. Which of the two content layouts is
 * visible is decided only by whether a session id is stored.
 */
public class EbirrActivity extends BaseActivity {

        private RecyclerView recyclerView;
        /**
         * Built in onCreate over serviceItems; taps are routed by position through the
         * RecyclerTouchListener, not by the adapter itself.
         */
        private ServiceGridAdapter serviceAdapter;
        private ArrayList<ServiceItem> serviceItems;
        private TextView greetingLabel;
        private ImageView hideShowIcon;
        /**
         * Shows the name of the selected payment option; tapping it opens optionsDialog.
         */
        private CustomFontsEditText paymentTypeEditText;
        /**
         * The balance and shadow-debit fields are masked or revealed together, and their
         * transformation method doubles as the "is the balance shown" state read in onClick.
         */
        private EditTextCustomFonts pinEditText,balanceEditText,shadowDebitEditText;
        private TextViewCustomFonts registerTextView;
        private ButtonCustomFonts loginButton;
        private NotificationDialog errorDialog;
        private EbirrRegisterDialog registerDialog;
        private ConfirmDialog confirmDialog;
        /**
         * registerLayout is the registration banner; loginLayout and ebirrLayout are swapped by
         * refreshLoginState.
         */
        private LinearLayout registerLayout, ebirrLayout, loginLayout;
        /**
         * Shared by reference with PaymentOptionAdapter, so a selection made in the dialog changes
         * these same objects.
         */
        private ArrayList<PaymentOptions> paymentOptions;

        /**
         * Recreated on each open unless one is already showing; the dialog views below belong to
         * the latest instance.
         */
        private Dialog optionsDialog;
        private TextView dialogTitle;
        private RecyclerView dialogRecycler;
        private PaymentOptionAdapter paymentOptionAdapter;
        private CustomFontsTextView accountNameText;

        /**
         * Filled from the register dialog on each positive click and persisted only when the
         * register response reports success.
         */
        private String firstName, middleName, lastName;
        // Request timestamp in seconds, taken once when the activity is created
        Long sessionTime=System.currentTimeMillis() / 1000;
        /**
         * Computed once per activity instance, so every request sent from this screen reuses the
         * same value for requestId, timestamp and the login session id. Integer division
         * truncates: 12,345,678 ms gives 12345, so requestId becomes "R12345".
         */
        String timestamp = sessionTime.toString();

        /**
         * Sends the user's stored id and token plus the three names as one flat JSON object. Mode
         * 93 makes onResponse2 hand the reply to handleRegisterResponse, which is also where the
         * progress view shown at the end is dismissed.
         */
        private void registerEbirrUser(String firstName,String middleName,String lastName) {

                JSONObject loginObj = new JSONObject();
                try {
                        loginObj.accumulate("user_id", preferenceManager.getUserId());
                        loginObj.accumulate("token", preferenceManager.getToken());
                        loginObj.accumulate("first_name", firstName);
                        loginObj.accumulate("middle_name", middleName);
                        loginObj.accumulate("last_name", lastName);
                        // The mode number is the only link between this request and its handler in
                        // onResponse2; changing it here means changing the branch there too.
                        new ApiRequest2(this, "https://api.example/register_ebirr_user", loginObj, 93, this, "POST");
                } catch (JSONException e) {
                        AppLogger.logException("ebirr_exception", e);
                }

                // Shown through AppUtils rather than ProgressHelper, so it must be closed with
                // AppUtils.dismissProgressDialog, as handleRegisterResponse does.
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
        }

        /**
         * Asks for the balance of the logged-in session under mode 940. The 940 branch of
         * onResponse2 reveals both amounts on success, or clears the session for certain result
         * codes.
         */
        private void queryBalance(){
                try {
                        // serviceRequest reads the session fields from preferences at call time,
                        // so this only carries a live session after a successful login has stored
                        // them.
                        new ApiRequest2(this, preferenceManager.getBaseUrl()+ "balanceQuery",
                                serviceRequest(preferenceManager, timestamp, getDeviceId2(), "0004", "BalanceQuery"), 940, this, "POST");
                        // Dismissed and reset in every path of the 940 branch, including the JSON
                        // error path.
                        ProgressHelper.showProgress(this);
                } catch (JSONException e) {
                        AppLogger.logException("Safari_exception", e);
                }
        }

        /**
         * The provider's request for a service of a live session (balance, statement): the
         * session, subscription, account and customer ids that a successful login stored.
         */
        static JSONObject serviceRequest(AppPreferences preferenceManager, String timestamp, String deviceId,
                                         String serviceCode, String serviceName) throws JSONException {

                // Static and given the preferences as a parameter, so it needs no activity
                // instance and reads nothing from this class's fields. The result nests as body →
                // serviceInfo → requestAttributes → two location objects, with systemInfo and
                // timestamp beside serviceInfo.
                JSONObject body = new JSONObject();
                JSONObject serviceInfo = new JSONObject();
                JSONObject systemInfo = new JSONObject();

                JSONObject requestAttributes = new JSONObject();
                JSONObject locationInformation1 = new JSONObject();
                JSONObject recieverlocationInformation = new JSONObject();

                        // requestId and the trailing timestamp come from the same argument, so one
                        // request's id and timestamp always agree. Every key is accumulated once
                        // into a fresh object, so accumulate acts like put here; accumulating a
                        // key twice would turn its value into a JSON array.
                        body.accumulate("requestId", "R"+timestamp);
                        body.accumulate("schemaVersion", "1.0");

                        requestAttributes.accumulate("channelName", "MobileApp");
                        requestAttributes.accumulate("serviceType", "MMT");
                        // These four ids are the values the login success branch of onResponse2
                        // stores; before any login they hold whatever the preferences return when
                        // unset.
                        requestAttributes.accumulate("sessionId", preferenceManager.getSessionId());
                        requestAttributes.accumulate("subscriptionId", preferenceManager.getSubscriptionId());
                        requestAttributes.accumulate("accountId", preferenceManager.getAccountId());
                        requestAttributes.accumulate("IMSI", null);
                        requestAttributes.accumulate("customerId", preferenceManager.getCustomerId());
                        requestAttributes.accumulate("deviceId", deviceId);
                        requestAttributes.accumulate("deviceIdType", null);

                        // Key casing here (LACId, MAC, MCC, MNC) and the numeric type fields
                        // differ from the lowercase string-valued blocks in loginEbirr, so the two
                        // builders cannot share these objects.
                        locationInformation1.accumulate("cellid", "");
                        locationInformation1.accumulate("ipAddress", "");
                        locationInformation1.accumulate("countryName", null);
                        locationInformation1.accumulate("ip", "");
                        locationInformation1.accumulate("LACId", "");
                        locationInformation1.accumulate("latitude", "");
                        locationInformation1.accumulate("locationInfoType", 4);
                        locationInformation1.accumulate("locationType", 4);
                        locationInformation1.accumulate("longitude", "");
                        locationInformation1.accumulate("MAC", "");
                        locationInformation1.accumulate("MCC", "");
                        locationInformation1.accumulate("MNC", "");

                        recieverlocationInformation.accumulate("cellid", "");
                        recieverlocationInformation.accumulate("ipAddress", "");
                        recieverlocationInformation.accumulate("countryName", "");
                        recieverlocationInformation.accumulate("ip", "");
                        recieverlocationInformation.accumulate("LACId", "");
                        recieverlocationInformation.accumulate("latitude", "");
                        recieverlocationInformation.accumulate("locationInfoType", 0);
                        recieverlocationInformation.accumulate("locationType", 0);
                        recieverlocationInformation.accumulate("longitude", "");
                        recieverlocationInformation.accumulate("MAC", "");
                        recieverlocationInformation.accumulate("MCC", "");
                        recieverlocationInformation.accumulate("MNC", "");

                        // Location objects are attached only after they are filled, under the key
                        // names the session services expect, which differ from loginEbirr's
                        // locationInfo and recieverLocationInfo.
                        requestAttributes.accumulate("locationInformation", locationInformation1);
                        requestAttributes.accumulate("recieverlocationInformation", recieverlocationInformation);
                        requestAttributes.accumulate("serviceHeader", null);
                        requestAttributes.accumulate("userType", "CUSTOMER");


                        // serviceCode and serviceName come from the caller; queryBalance, for
                        // example, passes "0004" and "BalanceQuery".
                        serviceInfo.accumulate("requestAttributes", requestAttributes);
                        serviceInfo.accumulate("serviceCode", serviceCode);
                        serviceInfo.accumulate("serviceName", serviceName);
                        body.accumulate("serviceInfo", serviceInfo);

                        systemInfo.accumulate("systemId", null);
                        systemInfo.accumulate("systemSecret", null);
                        body.accumulate("systemInfo", systemInfo);

                        // Sent as a string, the same text that follows "R" in requestId.
                        body.accumulate("timestamp", String.valueOf(timestamp));
                        return body;
        }

        /**
         * Clears the reference only when the dialog was showing; a non-null dialog that is no
         * longer showing is replaced by showErrorMessage anyway, since that checks isShowing.
         */
        private void dismissErrorDialog() {
                if (errorDialog != null && errorDialog.isShowing()) {
                        errorDialog.dismiss();
                        errorDialog = null;
                }
        }

        /**
         * Builds the PIN login request under mode 934. Unlike serviceRequest, it has no stored
         * session yet, so username and subscriptionId are derived from the stored phone number and
         * the session id is made locally from the activity's timestamp.
         */
        private void loginEbirr(String pin) {

                JSONObject body = new JSONObject();
                JSONObject serviceInfo = new JSONObject();
                JSONObject systemInfo = new JSONObject();
                JSONObject requestAttributes = new JSONObject();
                JSONObject locationInformation = new JSONObject();
                JSONObject recieverlocationInformation = new JSONObject();

                try {

                        // Same requestId scheme as serviceRequest, so a login and a later balance
                        // query from one activity instance carry the same requestId.
                        body.accumulate("requestId", "R"+timestamp);
                        body.accumulate("schemaVersion", "1.0");

                        // pin is the trimmed field text, already checked by validatePin to have
                        // length four before onClick calls this.
                        requestAttributes.accumulate("authMode", "pin");
                        requestAttributes.accumulate("userPassword", pin);
                        // Prefix and phone are joined as text: a stored phone "911000000" gives
                        // "251911000000", also used for subscriptionId below.
                        requestAttributes.accumulate("username", "251"+preferenceManager.getPhoneNumber());
                        requestAttributes.accumulate("channelName", "MobileApp");
                        requestAttributes.accumulate("customerId", "1382581");
                        // The same ANDROID_ID later goes into serviceRequest, so login and balance
                        // requests from one device send the same device id.
                        requestAttributes.accumulate("deviceId", getDeviceId2());

                        locationInformation.accumulate("cellid", "");
                        locationInformation.accumulate("ipAddress", "");
                        locationInformation.accumulate("lacid", "");
                        locationInformation.accumulate("latitude", "");
                        locationInformation.accumulate("locationInfoType", "");
                        locationInformation.accumulate("locationType", "");
                        locationInformation.accumulate("longitude", "");
                        locationInformation.accumulate("mac", "");
                        locationInformation.accumulate("mcc", "");
                        locationInformation.accumulate("mnc", "");

                        recieverlocationInformation.accumulate("cellid", "");
                        recieverlocationInformation.accumulate("ipAddress", "");
                        recieverlocationInformation.accumulate("countryName", "");
                        recieverlocationInformation.accumulate("lacid", "");
                        recieverlocationInformation.accumulate("latitude", "");
                        recieverlocationInformation.accumulate("locationInfoType", "");
                        recieverlocationInformation.accumulate("locationType", "");
                        recieverlocationInformation.accumulate("longitude", "");
                        recieverlocationInformation.accumulate("mac", "");
                        recieverlocationInformation.accumulate("mcc", "");
                        recieverlocationInformation.accumulate("mnc", "");

                        requestAttributes.accumulate("locationInfo", locationInformation);
                        requestAttributes.accumulate("recieverLocationInfo", recieverlocationInformation);
                        requestAttributes.accumulate("serviceType", "MMT");
                        // Only the login request uses this locally made value; the id sent by
                        // serviceRequest is whatever the login reply stored.
                        requestAttributes.accumulate("sessionId", "MOBILEAPP;"+timestamp);
                        requestAttributes.accumulate("subscriptionId", "251"+preferenceManager.getPhoneNumber());
                        requestAttributes.accumulate("userType", "CUSTOMER");

                        serviceInfo.accumulate("requestAttributes", requestAttributes);
                        serviceInfo.accumulate("serviceCode", "0101");
                        serviceInfo.accumulate("serviceName", "CustomerLogin");
                        body.accumulate("serviceInfo", serviceInfo);

                        systemInfo.accumulate("systemId", null);
                        systemInfo.accumulate("systemSecret", null);
                        body.accumulate("systemInfo", systemInfo);

                        body.accumulate("timestamp", String.valueOf(timestamp));

                        // Mode 934 routes the reply to the login branch of onResponse2, which
                        // dismisses the progress shown next.
                        new ApiRequest2(this, preferenceManager.getBaseUrl() + "login", body, 934, this, "POST");
                        ProgressHelper.showProgress(this);

                } catch (JSONException e) {
                        AppLogger.logException("Safari_exception", e);
                }
        }

        /**
         * Closes the progress view before parsing, so it goes away even when the body is not valid
         * JSON. A missing "success" or "state" key throws JSONException, which is only printed,
         * leaving no message on screen.
         */
        private void handleRegisterResponse(String response) {

                try {

                        AppUtils.dismissProgressDialog();

                        JSONObject jobj = new JSONObject(response);

                        if (jobj.getBoolean("success")) {

                                // Saves the names from the fields set in the register dialog, i.e.
                                // the values from the last positive click.
                                preferenceManager.setFirstName(firstName);
                                preferenceManager.setMiddleName(middleName);
                                preferenceManager.setLastName(lastName);

                                // The success text goes through showErrorMessage, so it appears in
                                // the same notification dialog as errors.
                                showErrorMessage(getResources().getString(R.string.message_code_101));
                                // onCreate shows the registration banner only while this status is
                                // 0, so setting it keeps the banner hidden on later launches too.
                                preferenceManager.setRegistrationStatus(1);
                                registerLayout.setVisibility(View.GONE);

                        } else {

                                // On failure the server's "state" text is shown as the message.
                                showErrorMessage(jobj.getString("state"));
                        }

                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Returns Settings.Secure.ANDROID_ID, which stays the same for a given app signing key,
         * user and device, so repeated requests identify the same device.
         */
        public String getDeviceId2() {
                String deviceId;
                deviceId = Settings.Secure.getString(
                        getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                return deviceId;
        }

        /**
         * Emptiness is tested on trimmed text, but the length check uses the untrimmed text.
         * "1234" passes; "", "   ", "123" and "12345" each produce the same msg_enter_valid_pin
         * warning and move focus to the PIN field.
         */
        private boolean validatePin(){

                String warning = null;
                if (TextUtils.isEmpty(pinEditText.getText().toString().trim())) {
                        warning = getString(R.string.msg_enter_valid_pin);
                        pinEditText.requestFocus();
                } else if (!TextUtils.isEmpty(pinEditText.getText().toString())) {
                        int pin = pinEditText.getText().toString().length();
                        // Together the two comparisons reject every length other than exactly
                        // four.
                        if (pin > 4 || pin < 4) {
                                warning = getString(R.string.msg_enter_valid_pin);
                                pinEditText.requestFocus();
                        }
                }

                // Shows one toast for whichever check failed; returning false stops onClick from
                // calling loginEbirr.
                if (warning != null) {
                        Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();
                        return false;
                }

                return true;
        }


        /**
         * Opening while a dialog is already up does nothing, which stops repeated taps on the
         * payment field from stacking dialogs. Otherwise a fresh dialog and adapter are built over
         * the same list, so the checked row reflects the current selected flags.
         */
        private void showPaymentOptionsDialog(ArrayList<PaymentOptions> paymentOptions) {

                if (optionsDialog != null && optionsDialog.isShowing()) {
                        return;
                }

                optionsDialog = new Dialog(this);
                optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                optionsDialog.setContentView(R.layout.dialog_list);
                dialogTitle = optionsDialog.findViewById(R.id.tvDialogTitle);
                dialogTitle.setVisibility(View.GONE);
                dialogRecycler = optionsDialog.findViewById(R.id.rcvDailog);
                dialogRecycler.setLayoutManager(new LinearLayoutManager(EbirrActivity.this));
                dialogRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                // Passes the activity's list itself, so PaymentOptionAdapter's setSelected calls
                // change the entries onCreate preselected.
                paymentOptionAdapter = new PaymentOptionAdapter(paymentOptions);
                dialogRecycler.setAdapter(paymentOptionAdapter);

                optionsDialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (optionsDialog != null) {
                                        optionsDialog.dismiss();
                                }
                        }
                });

                // The window is stretched to full width and wraps its content height; the
                // transparent background lets the layout's own background and corners show.
                WindowManager.LayoutParams layoutParams = optionsDialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                optionsDialog.getWindow().setGravity(Gravity.CENTER);
                optionsDialog.getWindow().setAttributes(layoutParams);
                optionsDialog.setCancelable(true);

                // The early return above already covers a showing dialog, and the new dialog has
                // not been shown yet, so this always shows it.
                if (!optionsDialog.isShowing()) {
                        optionsDialog.show();
                }
        }


        /**
         * Runs the register flow: name dialog, then a yes/no confirmation, then registerEbirrUser.
         * Cancel and "not now" only close the name dialog, and "not now" also toggles the soft
         * keyboard.
         */
        private void showRegisterDialog() {

                registerDialog = new EbirrRegisterDialog(this,
                        getResources().getString(R.string.text_register_ebirr),
                        getResources().getString(R.string.text_register),
                        getResources().getString(R.string.text_not_now)) {

                        @Override
                        public void onCancelClicked() {
                                dismiss();
                        }

                        @Override
                        public void onNegativeClicked() {
                                dismiss();
                                toggleKeyboard();

                        }

                        @Override
                        public void onPositiveClicked(EditText etFirstName, EditText etMiddleName, EditText etLastName) {
                                // The fields are overwritten on every positive click, even one
                                // that fails validation, so they always hold the last values
                                // typed.
                                firstName = etFirstName.getText().toString();
                                middleName = etMiddleName.getText().toString();
                                lastName = etLastName.getText().toString();
                                // Checks stop at the first empty name: with a first name but no
                                // middle name, only msg_enter_mname is shown and focus moves to
                                // the middle-name field. Whitespace-only text counts as filled,
                                // since nothing is trimmed.
                                if(TextUtils.isEmpty(firstName)) {
                                        AppUtils.showToast(getString(R.string.msg_enter_name),EbirrActivity.this);
                                        etFirstName.requestFocus();
                                } else if(TextUtils.isEmpty(middleName)) {
                                        AppUtils.showToast(getString(R.string.msg_enter_mname),EbirrActivity.this);
                                        etMiddleName.requestFocus();
                                } else if(TextUtils.isEmpty(lastName)) {
                                        AppUtils.showToast(getString(R.string.msg_enter_lname),EbirrActivity.this);
                                        etLastName.requestFocus();
                                } else {
                                        // The name dialog closes before the confirmation opens, so
                                        // answering No ends the flow and the user has to start
                                        // again from the register link.
                                        registerDialog.dismiss();
                                        confirmDialog = new ConfirmDialog(EbirrActivity.this,
                                                getResources().getString(R.string.msg_confirmation),
                                                getResources().getString(R.string.msg_are_you_sure),
                                                getResources().getString(R.string.text_yes),
                                                getResources().getString(R.string.text_no),false) {

                                                @Override
                                                public void onNoClicked() {
                                                        confirmDialog.dismiss();
                                                }

                                                @Override
                                                public void onYesClicked() {
                                                      // Passes the fields just set above;
                                                      // handleRegisterResponse saves the same fields on
                                                      // success.
                                                      confirmDialog.dismiss();
                                                        registerEbirrUser(firstName,middleName,lastName);
                                                }
                                        };

                                        confirmDialog.show();
                                }
                        }

                };

                registerDialog.show();
        }

        /**
         * If a notification dialog is already showing, only its message is replaced, so quick
         * successive messages reuse one dialog. Otherwise a new one is created whose close button
         * runs dismissErrorDialog.
         */
        private void showErrorMessage(String message) {
                if (errorDialog != null && errorDialog.isShowing()) {
                        errorDialog.setMessage(message);
                } else {
                        errorDialog = new NotificationDialog(this, message, "") {
                                @Override
                                public void onCloseClicked() {
                                        dismissErrorDialog();
                                }
                        };

                        errorDialog.show();
                }
        }

        /**
         * An empty stored session id means logged out and shows the PIN form; any other value
         * shows the service area with the stored account name. Called from onCreate, after a login
         * success and after a balance reply clears the session.
         */
        private void refreshLoginState() {

                if (preferenceManager.getSessionId().equals("")) {
                        loginLayout.setVisibility(View.VISIBLE);
                        ebirrLayout.setVisibility(View.GONE);
                } else {
                        loginLayout.setVisibility(View.GONE);
                        ebirrLayout.setVisibility(View.VISIBLE);
                        accountNameText.setText(preferenceManager.getAccountName());
                }
        }


        @Override
        public void onNavigationIconClicked() {
                onBackPressed();
        }

        /**
         * Binds title and icon for each ServiceItem; it has no click handling of its own. The
         * adapter keeps the list reference it is given, so onCreate's list must be fully built
         * before the adapter is attached.
         */
        public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.ServiceViewHolder> {
                private ArrayList<ServiceItem> items;
                private EbirrActivity activity;

                private class ServiceViewHolder extends RecyclerView.ViewHolder {
                        public LinearLayout container;
                        public ImageView imageView;
                        public MyFontTextView titleText;

                        public ServiceViewHolder(View view) {
                                super(view);
                                imageView = (ImageView) view.findViewById(R.id.ivEbirr);
                                titleText = (MyFontTextView) view.findViewById(R.id.tvEbirr);
                                container=(LinearLayout)view.findViewById(R.id.llebirrlist);
                        }
                }

                public ServiceGridAdapter(EbirrActivity activity, ArrayList<ServiceItem> items) {
                        this.items = items;
                        this.activity = activity;
                }

                /**
                 * Looks up a drawable by its resource name at bind time; Resources.getIdentifier
                 * returns 0 when no drawable has that name, so a misspelt icon name is not caught
                 * at build time.
                 */
                public int getDrawableId(String name) {
                        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
                }

                @Override
                public void onBindViewHolder(ServiceGridAdapter.ServiceViewHolder holder, int position) {
                        ServiceItem item = items.get(position);
                        holder.titleText.setText(item.getTitle());
                        // Glide loads the drawable by resource id into the tile's image view.
                        Glide.with(activity).load(getDrawableId(item.getIconName())).into(holder.imageView);

                        // Applied to every tile regardless of the item's selected flag.
                        holder.titleText.setBackgroundColor(activity.getResources().getColor(R.color.colorCoopay));
                }

                @Override
                public ServiceGridAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ebirr_item, parent, false);
                        return new ServiceGridAdapter.ServiceViewHolder(view);
                }

                @Override
                public int getItemCount() {
                        // Five tiles, as built in onCreate.
                        return items.size();
                }
        }

        @Override
        public void onRetryRequested() {
                // Retry from the base class's admin-approval prompt shows that alert again.
                showAdminAlertAfterReset();
        }

        @Override
        public void onCancelRequested() {
                // Cancel leaves this screen for the drawer.
                switchToDrawer();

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
        public void onLocationStateChanged(boolean isLocated) {
                if (isLocated) {
                        dismissMapDialog();
                } else {
                        showMapDialog();
                }

        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
                // Slides in from the left, the mirror of the right-to-left slide used when the
                // open methods start a service screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Registered on every resume, so BaseActivity's admin-approval and connectivity
                // callbacks reach this activity once it is back in front.
                setAdminApprovedListener(this);
                setConnectivityListener(this);
        }

        /**
         * Each open method starts one service screen with the same slide; onCreate's tile listener
         * maps positions 0 to 4 to these five methods in order.
         */
        public void openSendMoney() {
                startActivity(new Intent(this, EbirrSendMoneyActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        public void openCashout() {
                startActivity(new Intent(this, EbirrCashoutActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        public void openMobileTopup() {
                startActivity(new Intent(this, EbirrMobileTopupActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        public void openMerchantPayment() {
                startActivity(new Intent(this, EbirrMerchantPaymentActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        public void openStatement() {
                startActivity(new Intent(this, EbirrStatementActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }


        /**
         * Order matters: views are looked up before refreshLoginState touches them, and
         * serviceItems is filled before the adapter is created and attached.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_ebirr);

                setupToolbar();
                setToolbarTitle(getResources().getString(R.string.ebirr));

                recyclerView = (RecyclerView) findViewById(R.id.ebirr_recycler_view);
                greetingLabel = (TextView) findViewById(R.id.label_user_greeting);
                hideShowIcon = (ImageView) findViewById(R.id.imageView_hideShow);
                balanceEditText=(EditTextCustomFonts) findViewById(R.id.balance_editTxt);
                shadowDebitEditText=(EditTextCustomFonts) findViewById(R.id.shadowDebit_editTxt);
                // The activity itself handles the icon tap in onClick.
                hideShowIcon.setOnClickListener(this);


                accountNameText = (CustomFontsTextView) findViewById(R.id.tvAccountName);

                paymentTypeEditText = (CustomFontsEditText) findViewById(R.id.payment_type);
                // apiClient fills the list from the JSON stored in preferences; the clear on a new
                // list is a no-op. When the list stays empty, nothing is preselected or persisted
                // and the payment field keeps its layout text.
                paymentOptions = new ArrayList<>();
                paymentOptions.clear();
                apiClient.loadPaymentOptions(preferenceManager.getPaymentOptionsJson(), paymentOptions);

                if (paymentOptions.size() > 0) {

                        // Clearing every flag before selecting the first leaves exactly one
                        // selected option, the same invariant the dialog's click handler keeps.
                        for (int i = 0; i < paymentOptions.size(); i++) {
                                paymentOptions.get(i).setSelected(false);
                        }

                        paymentOptions.get(0).setSelected(true);

                        // Persisting the first option on each creation means the stored payment
                        // url and name reset to it whenever this screen is opened.
                        preferenceManager.setPaymentUrl(paymentOptions.get(0).getUrl());
                        preferenceManager.setPaymentName(paymentOptions.get(0).getName());
                        paymentTypeEditText.setText(paymentOptions.get(0).getName());
                }

                paymentTypeEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                showPaymentOptionsDialog(paymentOptions);
                        }
                });

                pinEditText = (EditTextCustomFonts) findViewById(R.id.password_editTxt);
                loginButton = (ButtonCustomFonts) findViewById(R.id.button_login);
                registerTextView = (TextViewCustomFonts) findViewById(R.id.btnRegisterEbirr);

                registerLayout = (LinearLayout) findViewById(R.id.llRegisterEBirr);
                ebirrLayout = (LinearLayout) findViewById(R.id.llebirrfragment);
                loginLayout = (LinearLayout) findViewById(R.id.llebirrloginfragment);

                // Both views route to the activity's onClick switch by view id.
                loginButton.setOnClickListener(this);
                registerTextView.setOnClickListener(this);

                // Must run after the three layouts and accountNameText have been looked up, since
                // it sets their visibility and text.
                refreshLoginState();

                // Greets with the text before the first space of the stored full name: "first
                // last" gives "first"; a name without spaces is used whole.
                boolean hasSpaces = preferenceManager.getFullName().indexOf(' ') != -1;
                if (hasSpaces) {
                        int firstOccurance = preferenceManager.getFullName().indexOf(' ');
                        String firstWord = preferenceManager.getFullName().substring(0, firstOccurance);
                        greetingLabel.setText(AppUtils.getGreeting(this) + " " + firstWord);
                } else {
                        greetingLabel.setText(AppUtils.getGreeting(this) + " " + preferenceManager.getFullName());
                }

                // Only status 0 shows the banner; any other value leaves it at the layout's own
                // visibility, and a successful register or login hides it.
                if (preferenceManager.getRegistrationStatus() == 0) {
                        registerLayout.setVisibility(View.VISIBLE);
                }

                // Five tiles in a fixed order; the positions must match the switch in the tap
                // listener below, or taps open the wrong screen.
                serviceItems = new ArrayList<ServiceItem>();
                serviceItems.clear();

                ServiceItem item = new ServiceItem();
                item.setTitle(getResources().getString(R.string.p2p_fund_transfer));
                item.setIconName("ic_send_money");
                serviceItems.add(item);

                item = new ServiceItem();
                item.setTitle(getResources().getString(R.string.cash_out));
                item.setIconName("ic_cashout");
                serviceItems.add(item);

                item = new ServiceItem();
                item.setTitle(getResources().getString(R.string.mobile_top_ups));
                item.setIconName("ic_mobile_topup");
                serviceItems.add(item);

                item = new ServiceItem();
                item.setTitle(getResources().getString(R.string.merchant_payments));
                item.setIconName("ic_merchant_payment");
                serviceItems.add(item);

                item = new ServiceItem();
                item.setTitle(getResources().getString(R.string.mini_statement));
                item.setIconName("ic_mini_statement");
                serviceItems.add(item);


                serviceAdapter = new ServiceGridAdapter(this, serviceItems);
                // Two columns, so the five tiles form three rows with the last one alone.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                                // Sets the tapped item's flag and redraws before opening the
                                // service; nothing on this screen clears the flag again.
                                serviceItems.get(position).selected = true;
                                serviceAdapter.notifyDataSetChanged();
                                // Positions outside 0 to 4 fall through the switch and open
                                // nothing.
                                switch (position) {
                                        case 0:
                                                openSendMoney();
                                                break;
                                        case 1:
                                                openCashout();
                                                break;
                                        case 2:
                                                openMobileTopup();
                                                break;
                                        case 3:
                                                openMerchantPayment();
                                                break;
                                        case 4:
                                                openStatement();
                                                break;
                                }
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                }));
                recyclerView.setAdapter(serviceAdapter);
        }

        @Override
        public void onClick(View v) {
                // Dispatches by view id for the three views registered with this listener.
                switch (v.getId()) {
                        case R.id.button_login:
                                // Login is sent only after validatePin passes, with the trimmed
                                // PIN text.
                                if (validatePin()) {
                                        loginEbirr(pinEditText.getText().toString().trim());
                                }
                                break;
                        case R.id.btnRegisterEbirr:
                                showRegisterDialog();
                                break;
                        case R.id.imageView_hideShow:

                                // PasswordTransformationMethod.getInstance returns a shared
                                // instance, so the identity test tells whether the balance is
                                // masked. A masked balance triggers a query, and the 940 success
                                // branch unmasks it; a shown balance is masked again locally with
                                // no request.
                                if (balanceEditText.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
                                        queryBalance();
                                }else {
                                        hideShowIcon.setImageResource(R.drawable.ic_visibility_off_black);
                                        balanceEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                        shadowDebitEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                }
                }

        }

        @Override
        public void toggleKeyboard() {
                // Toggles the soft keyboard; called when the register dialog is closed with "not
                // now".
                InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }


        /**
         * Dispatches each reply by the mode given to ApiRequest2. Empty bodies return before any
         * branch, so no progress view is dismissed for them. Login and balance replies share one
         * shape: serviceInfo → responseAttributes → resultCode and replyMessage.
         */
        @Override
        public void onResponse2(String response, int mode) {

                if (TextUtils.isEmpty(response))
                        return;

                if (mode == 93) {

                        AppLogger.logInfo("register_ebirr_user", response);
                        handleRegisterResponse(response);

                } else if (mode == 934) {

                        try {

                                JSONObject jObj_start = new JSONObject(response);
                                JSONObject jobj = jObj_start.getJSONObject("serviceInfo");
                                JSONObject jobj2 = jobj.getJSONObject("responseAttributes");
                                // A missing key anywhere on this path throws JSONException,
                                // handled by the catch below with the generic http_error_500
                                // message.
                                String resultCode = jobj2.getString("resultCode");
                                String replyMessage= jobj2.getString("replyMessage");

                                // "2001" is the only result code this branch treats as success.
                                if (resultCode.equals("2001")) {

                                        ProgressHelper.dismissProgress();
                                        ProgressHelper.resetProgress();

                                        // Only the first account is used; an empty array throws
                                        // and ends in the generic error message.
                                        JSONArray accountInfo = jobj2.getJSONArray("accountInformation");
                                        JSONObject account = accountInfo.getJSONObject(0);

                                        // These stored values are what serviceRequest later reads,
                                        // so balance queries use the session returned here rather
                                        // than the local one built in loginEbirr.
                                        preferenceManager.setUserName(jobj2.getString("name"));
                                        preferenceManager.setSubscriptionId(jobj2.getString("subscriptionId"));
                                        preferenceManager.setSessionId(jobj2.getString("sessionId"));
                                        preferenceManager.setCustomerId(jobj2.getString("customerId"));
                                        preferenceManager.setAccountId(account.getString("accountId"));
                                        // A successful login also counts as registered, hiding the
                                        // banner now and on later launches.
                                        preferenceManager.setRegistrationStatus(1);
                                        registerLayout.setVisibility(View.GONE);
                                        // Now that a session id is stored, this switches from the
                                        // PIN form to the service area.
                                        refreshLoginState();

                                } else {

                                        ProgressHelper.dismissProgress();
                                        ProgressHelper.resetProgress();

                                        // These three codes get the warning style; any other
                                        // non-success code gets a plain message. The stored
                                        // session is untouched, so the user stays on the login
                                        // form.
                                        if(resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")){
                                                ProgressHelper.dismissProgress();
                                                ProgressHelper.showWarning(this,replyMessage);

                                        }else{
                                                ProgressHelper.dismissProgress();
                                                ProgressHelper.showMessage(this, replyMessage);
                                        }
                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                                ProgressHelper.dismissProgress();
                                ProgressHelper.resetProgress();
                                ProgressHelper.showMessage(this, getString(R.string.http_error_500));
                        }

                } else if (mode == 940) {

                        AppLogger.logInfo("balanceQuery", response);
                        try {

                                JSONObject jObj_start = new JSONObject(response);
                                JSONObject jobj = jObj_start.getJSONObject("serviceInfo");
                                JSONObject jobj2 = jobj.getJSONObject("responseAttributes");
                                String resultCode = jobj2.getString("resultCode");
                                String replyMessage= jobj2.getString("replyMessage");

                                if (resultCode.equals("2001")) {

                                        ProgressHelper.dismissProgress();
                                        ProgressHelper.resetProgress();

                                        // Amounts are shown as returned, prefixed with "ETB" and
                                        // no space: "150.00" becomes "ETB150.00".
                                        String currentBalance= jobj2.getString("currentBalance");
                                        balanceEditText.setText("ETB" + currentBalance);

                                        String shadowDebit= jobj2.getString("shadowDebit");
                                        shadowDebitEditText.setText("ETB" + shadowDebit);

                                        // Unmasking here is what makes the next icon tap take the
                                        // re-mask branch in onClick.
                                        hideShowIcon.setImageResource(R.drawable.ic_visibility_black);
                                        balanceEditText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                                        shadowDebitEditText.setTransformationMethod(SingleLineTransformationMethod.getInstance());


                                } else {

                                        ProgressHelper.dismissProgress();
                                        ProgressHelper.resetProgress();

                                        // For these three codes the stored session is cleared and
                                        // the screen returns to the PIN form, so the next balance
                                        // query needs a fresh login. Any other code only shows the
                                        // message.
                                        if(resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")){
                                                ProgressHelper.dismissProgress();
                                                ProgressHelper.showMessage(this,replyMessage);
                                                preferenceManager.setSessionId("");
                                                refreshLoginState();

                                        }else{
                                                ProgressHelper.dismissProgress();
                                                ProgressHelper.showMessage(this, replyMessage);
                                        }
                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                                // Logs the parse error's message under a separate tag before
                                // showing the generic error.
                                AppLogger.logInfo("balanceQuery_", e.getMessage());
                                ProgressHelper.dismissProgress();
                                ProgressHelper.resetProgress();
                                ProgressHelper.showMessage(this, getString(R.string.http_error_500));
                        }

                }
        }

        /**
         * Lists payment options with a check mark from each option's selected flag. Selection is
         * handled in the view holder, which changes the shared objects, persists the choice and
         * closes the options dialog.
         */
        public class PaymentOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

                private ArrayList<PaymentOptions> options;

                public PaymentOptionAdapter(ArrayList<PaymentOptions> paymentOptions) {
                        options = paymentOptions;
                }

                @Override
                public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dailog_list, parent, false);
                        return new PaymentOptionViewHolder(view);
                }

                @Override
                public int getItemCount() {
                        return options.size();
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // Any exception while binding is printed and the row keeps what it showed
                        // before.
                        try {
                                PaymentOptions options = this.options.get(position);
                                PaymentOptionViewHolder itemHolder = (PaymentOptionViewHolder) holder;
                                itemHolder.checkedText.setText(options.getName());
                                // Both branches are needed because recycled rows may still be
                                // checked from an earlier binding.
                                if (options.getSelected()) {
                                        itemHolder.checkedText.setChecked(true);
                                } else {
                                        itemHolder.checkedText.setChecked(false);
                                }

                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }

                /**
                 * Only the row's container listens for clicks; the id check in onClick guards
                 * that.
                 */
                protected class PaymentOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                        public LinearLayout container;
                        public CheckedTextView checkedText;

                        public PaymentOptionViewHolder(View itemView) {
                                super(itemView);
                                checkedText = (CheckedTextView) itemView.findViewById(R.id.tvDialogItem);
                                container = (LinearLayout) itemView.findViewById(R.id.llDailogItem);
                                container.setOnClickListener(this);
                        }

                        @Override
                        public void onClick(View view) {

                                if (view.getId() == R.id.llDailogItem) {
                                        // The position is read at click time so it matches the
                                        // row's current place in the adapter.
                                        int position = getBindingAdapterPosition();

                                        // Clearing every flag first leaves exactly one option
                                        // selected, the same invariant onCreate sets up.
                                        for (int i = 0; i < options.size(); i++) {
                                                options.get(i).setSelected(false);
                                        }

                                        options.get(position).setSelected(true);
                                        // The choice is persisted as the current payment url and
                                        // name and shown in the activity's payment field, all
                                        // before the dialog closes.
                                        preferenceManager.setPaymentUrl(options.get(position).getUrl());
                                        preferenceManager.setPaymentName(options.get(position).getName());
                                        paymentTypeEditText.setText(options.get(position).getName());
                                        if (optionsDialog != null && optionsDialog.isShowing()) {
                                                optionsDialog.dismiss();
                                        }

                                        // Redraws the rows so the check mark moves to the chosen
                                        // option.
                                        notifyDataSetChanged();
                                }
                        }
                }
        }
}
