/*
 * Runs phone-number sign-up and sign-in. The user enters a mobile number and asks for a
 * verification code, and the code is then either typed into the OTP view or read from an SMS.
 * After a good code the user either fills a two-step name-then-email form to register or is signed
 * in directly. Every server call passes this activity as its callback, and onResponse2 routes each
 * reply by request id to a handler that switches which layouts are visible. The country dial code,
 * the last code sent, and the flags otpIsVisible, otpAutoRead and fallbackToPasswordMode are
 * shared across these steps. A successful login or registration fetches settings, which then
 * either opens the main drawer or asks for a name.
 */
package com.renlaro.rider;

import app.network2.ResponseParser;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.network2.ApiRequest2;
import app.network2.FormRequest;
import app.res.SmsReceiver;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CountryPickerDialog;
import app.util.LocationHelper;

import com.renlaro.rider.components.AddUserNameDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.OtpView;
import com.feres.user.R;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import listeners.OtpCallback;
import listeners.ScreenCallback;

import models.Country;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the screen callbacks, it implements location-connection, editor-action and OTP
 * callbacks, and passes itself as the listener to every request it builds, so all server replies
 * come back through onResponse2.
 */
public class RegisterActivity extends BaseActivity implements ScreenCallback,
        LocationHelper.LocationConnectionListener, TextView.OnEditorActionListener,
        OtpCallback
{

    /**
     * Holds the last code sent by checkUserOtp, and registerUser and signIn send it as "number";
     * it stays null until a check has been sent.
     */
    private String otp;
    /**
     * Registered in onStart under two actions and unregistered in onStop, so its lifetime follows
     * the start/stop cycle.
     */
    public ConnectivityReceiver connectivityReceiver;
    private String cachedAddress = null;
    /**
     * Filled in onConnected from the helper's last location; GeocodeTask reads it on its
     * background thread.
     */
    private Location currentLocation;

    private ImageView countryFlag;
    private ImageView chooseFlag;
    private Dialog loadingDialog3;
    private String photoPath = "";

    public MyFontEdittextView firstName, lastName, middleName, emailInput;
    public EditText contactNumber;

    // login verification views
    private OtpView otpView;
    private LocationHelper locationHelper;
    private AddUserNameDialog nameDialog;
    private LinearLayout registerLayout, loginLayout, otpLayout, llPhoneNo, lastNameLayout, firstNameLayout, emailLayout;
    /**
     * Kept across recreation through the "picUri" key in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private Uri pictureUri;
    /**
     * Sent as "pictureData" by registerUser and updateProfile; nothing in this class changes it
     * from the empty string.
     */
    private String pictureData = "";
    private MyFontTextView phoneVerifyText, codeSentText, resendCodeText, resendSecondsText, requestAgainText, havingTroubleText, termsText;

    private TextView loginType, countryCode;
    /**
     * Passed to registerUser as the login_by value.
     */
    private String loginTypes = "manual";
    private String lastError;
    /**
     * Registered in onResume and unregistered in onPause, so each unregister follows a matching
     * register; Android throws if a receiver that is not registered is unregistered.
     */
    private SmsReceiver smsReceiver;

    /**
     * Inclusive length bounds used by validateNumber. For example, "0912345678" has length 10 and
     * passes, "912345678" has length 9 and passes, and an 8-character entry fails.
     */
    private int maximumNumberLength = 10, minimumNumberLength = 9;
    private MyFontButton nextButton;
    private String country, cityName;
    /**
     * Dial code sent as country_phone_code in the verification, OTP-check and sign-in requests.
     * While it is empty, onConnected treats the country as unknown and geocodes the device
     * location.
     */
    private String countryCodes = "";

    private ImageView otpImage, sendOtp;

    private boolean showNumber = false;

    /**
     * True once a code read from an SMS has been sent for checking; the delayed check in
     * onOtpCompleted skips its own request while it is set.
     */
    private boolean otpAutoRead = false;

    private String lastSentPhone = "";
    /**
     * Set when the OTP layout is shown, after which the send button no longer sends a request; the
     * request-again link does not look at it.
     */
    private boolean otpIsVisible = false;

    /**
     * Read once in onCreate from the preference manager; handleVerificationResponse uses it to
     * choose between the OTP screen and the direct path.
     */
    private boolean isOtpEnabled = false;
    // Set when OTP is enabled but the verification request was not successful
    private boolean fallbackToPasswordMode = false;
    /**
     * Set true when the register form appears after a good code and false on the exit dialog's yes
     * button.
     */
    private boolean registerFormShown;

    /**
     * Finds and wires the views, then sets the first screen so that only the phone entry and send
     * button show. It also fills in the country from the mobile network, starts the SMS retriever,
     * caps the number length and turns the terms sentence into links.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // Whether OTP verification is enabled
        this.isOtpEnabled = preferenceManager.isOtpEnabled();

        // The listener is attached here, before requestLocationPermission in onStart may call
        // connect, so that onConnected reaches this activity.
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationConnectionListener(this);
        countryFlag = (ImageView) findViewById(R.id.ivCountryFlag);
        countryFlag.setOnClickListener(this);
        otpImage = (ImageView) findViewById(R.id.ivOtpLogo);
        if(AppUtils.isSupported()){
            otpImage.setImageResource(R.mipmap.ic_launcher_feres);
        }
        chooseFlag = (ImageView) findViewById(R.id.ivChooseflag);
        chooseFlag.setOnClickListener(this);

        firstName = (MyFontEdittextView) findViewById(R.id.etFirstName);
        middleName = (MyFontEdittextView) findViewById(R.id.etMiddleName);
        lastName = (MyFontEdittextView) findViewById(R.id.etLastName);
        emailInput = (MyFontEdittextView) findViewById(R.id.etEmail);
        contactNumber = (EditText) findViewById(R.id.etContactNumber);
        connectivityReceiver = new ConnectivityReceiver();
        resendCodeText = (MyFontTextView) findViewById(R.id.resned_code);
        havingTroubleText = (MyFontTextView) findViewById(R.id.habvingtrouble);
        requestAgainText = (MyFontTextView) findViewById(R.id.reuestAgain);
        requestAgainText.setOnClickListener(this);
        resendSecondsText = (MyFontTextView) findViewById(R.id.resend_seconds);
        nextButton = (MyFontButton) findViewById(R.id.bntGoTollfinshRegister);
        nextButton.setOnClickListener(this);
        lastNameLayout = (LinearLayout) findViewById(R.id.llLasttName);
        firstNameLayout = (LinearLayout) findViewById(R.id.llRFirstName);
        emailLayout = (LinearLayout) findViewById(R.id.llREmail);
        countryCode = (TextView) findViewById(R.id.tvCountryCode);

        countryCode.setOnClickListener(this);
        // otp verification fields
        otpLayout = (LinearLayout) findViewById(R.id.llOtp);
        otpView = (OtpView) findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(this);

        loginType = (TextView) findViewById(R.id.tvLoginType);
        llPhoneNo = (LinearLayout) findViewById(R.id.llPhoneNo);
        registerLayout = (LinearLayout) findViewById(R.id.llregister);
        loginLayout = (LinearLayout) findViewById(R.id.llLogin);
        sendOtp = (ImageView) findViewById(R.id.ivSendOtp);
        sendOtp.setOnClickListener(this);
        phoneVerifyText = (MyFontTextView) findViewById(R.id.tvPhoneNumberVerify);
        codeSentText = (MyFontTextView) findViewById(R.id.textcodesent);

        // Load Fonts
        phoneVerifyText.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(), "fonts/openSans_regular.ttf"));
        // Each label gets its own Typeface loaded from assets; the seconds counter uses the bold
        // file and the rest use the regular one.
        codeSentText.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(), "fonts/openSans_regular.ttf"));
        resendCodeText.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(), "fonts/openSans_regular.ttf"));
        havingTroubleText.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(), "fonts/openSans_regular.ttf"));
        requestAgainText.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(), "fonts/openSans_regular.ttf"));
        resendSecondsText.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(), "fonts/openSans_bold.ttf"));

        // Starting state: the phone row and send icon are visible, and the register form and OTP
        // layout are hidden until handleVerificationResponse changes them.
        loginType.setText(getResources().getString(R.string.text_enter_mobile_number));
        llPhoneNo.setVisibility(View.VISIBLE);
        sendOtp.setVisibility(View.VISIBLE);
        registerLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);

        // Must run after countryFlag, countryCode and contactNumber are looked up, because it
        // writes to all three.
        detectNetworkCountry();
        // Starts Play services SMS retrieval; a matching message arrives as the SMS_RETRIEVED
        // broadcast that onResume registers smsReceiver for.
        startSmsListener();

        // Built with this activity as its first argument; it is only registered with the system
        // later, in onResume.
        smsReceiver = new SmsReceiver(this, "");
        contactNumber.requestFocus();

        contactNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                // The length cap is recomputed on every change: a number starting with 0 may hold
                // 10 characters, otherwise 9. For example, "0912345678" gets cap 10 and
                // "912345678" gets cap 9, and both are sent as the same nine digits once the
                // leading 0 is dropped.
                if (!charSequence.toString().startsWith("0")){
                    contactNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
                }else{
                    contactNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                }
            }
        });

        termsText = (MyFontTextView) findViewById(R.id.tvTerms);

        // Handle terms and policy url
        String termsConditionsStr = getResources().getString(R.string.text_terms_and_policy);
        // The two titles are inserted into the sentence template by String.format, so the template
        // must hold two %s slots in this order.
        String termsStr = getResources().getString(R.string.title_terms_condition);
        String policyStr = getResources().getString(R.string.title_privacy_policy);

        termsText.setText(String.format(termsConditionsStr, termsStr, policyStr));
        // Without LinkMovementMethod, taps on the linked spans would not be delivered to the
        // links.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // The titles are compiled as regular expressions and not quoted, so any pattern characters
        // in them change what is matched. Each match becomes a link whose URL is the scheme
        // followed by the matched text.
        Pattern pattern = Pattern.compile(termsStr);
        Linkify.addLinks(termsText, pattern, "terms:");

        pattern = Pattern.compile(policyStr);
        Linkify.addLinks(termsText, pattern, "privacy:");
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    /**
     * Shows the location dialog while location is switched off and dismisses it once location is
     * back on.
     */
    @Override
    public void onLocationStateChanged(boolean enabled) {
        if(enabled){
            dismissMapDialog();
        }else{
            showMapDialog();
        }
    }

    /**
     * Fallback geocoding through the web API, used when the device has no Geocoder. The latitude
     * and longitude become "lat,lng" followed by the key parameter, so a point at 1.5, 2.5 gives
     * "latlng=1.5,2.5&key=" plus the stored key.
     */
    private void geocodeLocation(LatLng latLng) {
        try {
            String latLongStr = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLongStr + preferenceManager.getGoogleMapsKey();
            // Uses request id 91, which onResponse2 routes to handleGeocodeResponse.
            new ApiRequest2(RegisterActivity.this, url, null, 91,
                    RegisterActivity.this, "GET");
        } catch (Exception e) {
            Log.d("DESTINATIONNOTSET", e.getMessage()+"");
        }
    }

    @Override
    public void onBackPressed() {
        // Inside the register form, back from the email step returns to the name step and back
        // from the name step asks before leaving. From the phone or OTP screens the whole task is
        // closed with finishAffinity.
        if (registerLayout.getVisibility() == View.VISIBLE) {
            if (emailLayout.getVisibility() == View.VISIBLE) {
                lastNameLayout.setVisibility(View.VISIBLE);
                firstNameLayout.setVisibility(View.VISIBLE);
                nextButton.setText(getResources().getString(R.string.text_next));
                emailLayout.setVisibility(View.GONE);
            } else {
                showExitDialog();
            }
        } else {
            AppLogger.log("MYBACK", "2");
            finishAffinity();
        }

    }

    @Override
    public void onClick(View v) {
        // The flag, choose-flag icon and code text all open the same picker; its choice comes back
        // through onActivityResult under CountryPickerDialog.REQUEST_CODE.
        switch (v.getId()) {
            case R.id.ivChooseflag:
            case R.id.ivCountryFlag:
            case R.id.tvCountryCode:
                CountryPickerDialog dialogFragment = new CountryPickerDialog(RegisterActivity.this);
                dialogFragment.withTitle("")
                        .start();
                break;
            case R.id.bntGoTollfinshRegister:
                // The button label also marks the form step: the "next" label means the name step
                // and any other label means the email step. Both strings must stay different for
                // this check to work.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.text_next))) {
                    // This runs the same validation as the final submit, so an invalid email typed
                    // earlier also blocks the name step.
                    if (validateRegistrationForm()) {
                        lastNameLayout.setVisibility(View.GONE);
                        firstNameLayout.setVisibility(View.GONE);
                        nextButton.setText(getResources().getString(R.string.done_text));
                        emailLayout.setVisibility(View.VISIBLE);
                        emailInput.requestFocus();
                        showSoftKeyboard(emailInput);
                    }
                } else {
                    submitRegistration();
                }
                break;
            case R.id.ivSendOtp:
                // Sends only when the number passes validation and the OTP box is not already
                // shown, so repeated taps do not send repeated requests.
                if (validateNumber() && !otpIsVisible) {
                    // OTP not visible yet — send verification request
                    requestVerification();
                    // Keeps the soft keyboard up so the user can type the code straight away.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    String formattedPhone = contactNumber.getText().toString();
                    // Only the displayed copy drops the leading 0; for example, "0912345678" shows
                    // as the dial code, a space, then "912345678". charAt(0) cannot fail here
                    // because validateNumber rejected an empty field.
                    if (TextUtils.equals(String.valueOf(formattedPhone.charAt(0)), "0")) {
                        formattedPhone = formattedPhone.substring(1);
                    }
                    phoneVerifyText.setText(countryCode.getText().toString() + " " + formattedPhone);
                }
                // If otpIsVisible is true, the OTP info box is already shown — do nothing
                break;
            case R.id.reuestAgain:
                // The number must still be valid, as for the first request.
                if (validateNumber()) {
                    // Clearing the boxes and resetting otpAutoRead lets the next typed code go
                    // through onOtpCompleted's check, even after an earlier SMS auto-read.
                    requestVerification();
                    otpView.setText("");
                    otpAutoRead = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOtpCompleted(String otp) {
        // The no-argument Handler posts to the looper of the calling thread; the one-second delay
        // lets an SMS auto-read that arrives meanwhile set otpAutoRead first, and that cancels
        // this check.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!otpAutoRead) {
                    // Reads the view's current text rather than the callback argument, so any edit
                    // made during the delay is what gets checked. The phone is sent without a
                    // leading 0.
                    checkUserOtp(otpView.getText().toString(),
                            contactNumber.getText().toString().startsWith("0") ?
                                    contactNumber.getText().toString().substring(1) : contactNumber.getText().toString(),
                            countryCodes);
                }
            }
        }, 1000L);
    }

    private void requestVerification() {
        // Posts the phone without its leading 0, the dial code and type 1 under request id 401.
        // The progress view opened here is closed in handleVerificationResponse, or replaced by
        // signIn's own progress view.
        JSONObject jsonObject = new JSONObject();
        try {
            String phoneVerify = contactNumber.getText().toString();
            // charAt(0) needs a non-empty number; both callers run validateNumber first.
            if (TextUtils.equals(String.valueOf(phoneVerify.charAt(0)), "0")) {
                phoneVerify = phoneVerify.substring(1);
            }
            jsonObject.accumulate("phone", phoneVerify);
            jsonObject.accumulate("country_phone_code", countryCodes);
            jsonObject.accumulate("type", 1);
            new ApiRequest2(RegisterActivity.this, "https://api.ridehail.example/verification", jsonObject, 401, RegisterActivity.this, "POST");
            AppUtils.showProgressView(RegisterActivity.this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }
    }

    private void startOtpCountdown() {
        // Counts down 20 seconds in 1-second ticks. While it runs, the seconds label shows the
        // time left and the request-again link stays hidden; when it finishes, the two swap.
        CountDownTimer timer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendCodeText.setVisibility(View.VISIBLE);
                resendSecondsText.setVisibility(View.VISIBLE);
                requestAgainText.setVisibility(View.GONE);
                havingTroubleText.setVisibility(View.GONE);
                // Integer division, so 19 999 ms left shows as "19".
                resendSecondsText.setText(String.valueOf(millisUntilFinished / 1000));
                resendSecondsText.setEnabled(false);
                resendSecondsText.setClickable(false);
            }

            @Override
            public void onFinish() {
                requestAgainText.setVisibility(View.VISIBLE);
                havingTroubleText.setVisibility(View.VISIBLE);
                resendCodeText.setVisibility(View.GONE);
                resendSecondsText.setVisibility(View.GONE);
            }
        }.start();
    }

    private void selectCountryByName(String countryName) {
        // Compares country names ignoring case, for example "ethiopia" against "Ethiopia". The
        // first match sets the dial code, name, code text and flag, and clears the typed number;
        // with no match nothing changes.
        String countryn = countryName.toUpperCase();
        for (Country item : Country.getAllCountries()) {
            if (item.getName().toUpperCase().equals(countryn.toString())) {
                countryCodes = item.getDialCode();
                country = item.getName();
                countryCode.setText(item.getDialCode());
                contactNumber.getText().clear();
                countryFlag.setImageResource(item.getFlag());
                AppLogger.log("MYCOUNTRY", item.getName());
                break;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.log("RegisterActivity", "GoogleApiClient is Failed to Connect ");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLogger.log("RegisterActivity", "GoogleApiClient is Connection Suspended ");
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume.
        super.onPause();
        // Unregister the sms receiver
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for the SMS Retriever broadcast action while the activity is in the
        // foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // Register to receive sms messages
        registerReceiver(smsReceiver, filter);

        // Hands this activity to the base class's admin-approval and connectivity listener setters
        // on every resume.
        setAdminApprovedListener(this);
        setConnectivityListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the image capture uri before the activity goes into background
        outState.putParcelable("picUri", pictureUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same receiver is registered under two filters; the single unregisterReceiver call in
        // onStop removes both registrations.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(connectivityReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        // Either asks for location permission or, if it is already held, connects the location
        // helper.
        requestLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects the helper connected in requestLocationPermission, so each start asks for
        // location again.
        locationHelper.disconnect();
        unregisterReceiver(connectivityReceiver);
        AppLogger.log("RegisterActivity", "GoogleApiClient is Disconnected");
    }


    private void detectNetworkCountry(){
        String countryCode;
        // The local countryCode shadows the TextView field, which is why the view is reached
        // through this.countryCode. With no network ISO code, nothing is set and countryCodes
        // stays empty for the location fallback.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (!TextUtils.isEmpty(countryCode = tm.getNetworkCountryIso())) {
            countryCode = countryCode.toUpperCase();
            for (Country item : Country.getAllCountries()) {
                // Matches on the ISO code in upper case; for example, "us" becomes "US" and is
                // compared with each country's code.
                if (item.getCode().toUpperCase().equals(countryCode.toString())) {
                    countryCodes = item.getDialCode();
                    country = item.getName();
                    this.countryCode.setText(item.getDialCode());
                    contactNumber.getText().clear();
                    countryFlag.setImageResource(item.getFlag());
                    AppLogger.log("MYCOUNTRY_1", item.getName());
                    break;
                }
            }
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the last-name field is consumed: the terms text is scrolled into
        // view through its parent, then focus moves to the number field. Every other action
        // returns false so the default handling runs.
        if (v.getId() == R.id.etLastName && actionId == EditorInfo.IME_ACTION_DONE) {
            ((ViewParent) termsText.getParent()).requestChildFocus(termsText, termsText);
            contactNumber.requestFocus();
            return true;
        }
        return false;
    }

    // Connection listeners for google API Client
    @Override
    public void onConnected(Bundle bundle) {
        // The last known location may be null, and then no lookup runs. Geocoding is attempted
        // only while no dial code has been chosen, so a picked or network-detected country is
        // never overwritten here.
        AppLogger.log("RegisterActivity", "GoogleApiClient is Connected Successfully");
        currentLocation = locationHelper.getLastLocation();

        // If no country code set yet, try to get country from current location.
        if (currentLocation != null && TextUtils.isEmpty(countryCodes)) {
            // With a device Geocoder the lookup runs off the main thread in GeocodeTask; otherwise
            // the web geocode request with id 91 is used.
            if (Geocoder.isPresent()) {
                (new GeocodeTask()).execute();
            } else {
                LatLng pickupLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                geocodeLocation(pickupLatLng);
            }
        }
    }

    private void showExitDialog() {
        new ConfirmDialog(RegisterActivity.this,
                getResources().getString(R.string.msg_are_you_sure), getResources().
                getString(R.string.msg_not_save),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no), false) {
            @Override
            public void onNoClicked() {
                dismiss();
            }

            @Override
            public void onYesClicked() {
                // Clears the register-form flag, opens the main screen through the base class and
                // finishes this activity.
                dismiss();
                registerFormShown = false;
                openMainScreen();
                finish();
            }
        }.show();
    }

    private void showNameDialog() {
        // Checks run in order: empty name, then a name equal to the placeholder user name, then
        // the email only when it is non-empty. Only an error-free entry calls updateProfile, and
        // the dialog stays open until handleUpdateProfileResponse succeeds.
        nameDialog = new AddUserNameDialog(RegisterActivity.this,
                getResources().getString(R.string.text_add_your_details),
                getResources().getString(R.string.text_add),
                getResources().getString(R.string.text_name)) {
            @Override
            public void onAddClicked(EditText etName, EditText etEmail) {
                String errorMessage = null;

                if (TextUtils.isEmpty(etName.getText().toString())) {
                    errorMessage = getString(R.string.msg_enter_name);
                    Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                } else if (TextUtils.equals(etName.getText().toString(), getResources().getString(R.string.feres_user))) {
                    errorMessage = getString(R.string.msg_name_not_same_to_feres_user);
                    Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                }else if (!TextUtils.isEmpty(etEmail.getText().toString()) &&
                        !AppUtils.isValidEmail(etEmail.getText().toString())) {
                    errorMessage = getString(R.string.msg_enter_valid_email);
                    Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    etEmail.requestFocus();
                }

                if (errorMessage == null) {
                    updateProfile(etName.getText().toString(), etEmail.getText().toString());
                }
            }
        };

        // Skips showing the dialog when the activity is already finishing, because it would have
        // no live window to attach to.
        if (!isFinishing()) {
            nameDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The permission request code, which is 2, re-runs the permission check and connect.
            case REQUEST_LOCATION_PERMISSION:
                requestLocationPermission();
                break;
            case CountryPickerDialog.REQUEST_CODE:
                if (requestCode == CountryPickerDialog.REQUEST_CODE) {
                    // The flag falls back to resource 0 when the extra is missing. A
                    // RuntimeException, such as a null data intent from a cancelled picker, is
                    // caught and only printed.
                    try {
                        countryCodes = data.getStringExtra(CountryPickerDialog.KEY_COUNTRY_ISD_CODE);
                        country = data.getStringExtra(CountryPickerDialog.KEY_COUNTRY_NAME);
                        countryCode.setText(data.getStringExtra(CountryPickerDialog.KEY_COUNTRY_ISD_CODE));
                        countryFlag.setImageResource(data.getIntExtra(CountryPickerDialog.KEY_COUNTRY_FLAG, 0));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1994:
                if (requestCode == 1994) {
                    if (resultCode == RESULT_OK) {
                        // On RESULT_OK the credential id is read, and everything after its first
                        // four characters goes into the number field; for example, a 13-character
                        // id leaves 9 characters. On any other result the number field only takes
                        // focus.
                        Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                        if (credential != null) {
                            String phno = credential.getId();
                            contactNumber.setText(phno.substring(4));
                        }
                    } else {
                        contactNumber.requestFocus();
                    }
                }
        }
    }

    private void hideKeyboard() {
        // Uses the focused view's window token; with no focused view nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Validates the name and email fields of the registration form.
     */
    private boolean validateRegistrationForm() {

        // Validation method
        String errorMessage = null;
        // The first failing check wins, shows its toast and takes focus. A first name of only
        // spaces trims to empty and is also cleared from the field.
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            if(firstName.getText().toString().length() > 0){
                firstName.getText().clear();
            }
            firstName.requestFocus();
        } else if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_lname);
            lastName.requestFocus();
        } else if (TextUtils.equals(firstName.getText().toString().trim()+" "+lastName.getText().toString().trim(),
                getResources().getString(R.string.feres_user))) {
            errorMessage = getString(R.string.msg_name_not_same_to_feres_user);
            firstName.requestFocus();
        } else if (!TextUtils.isEmpty(emailInput.getText().toString()) &&
                !AppUtils.isValidEmail(emailInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_valid_email);
            emailInput.requestFocus();
        }
        if (errorMessage != null) {
            Toast.makeText(RegisterActivity.this,errorMessage, Toast.LENGTH_SHORT).show();
            return false;

        }

        return true;
    }

    private void submitRegistration() {
        // Validates again at submit because the fields may have changed since the name step.
        if (validateRegistrationForm()) {
            lastError = "";
            registerUser(loginTypes);
        }
    }

    /**
     * Calling Registration API
     */
    private void registerUser(String loginBy) {
        // Builds the sign-up form from the trimmed names, the email, the phone without its leading
        // 0, device details, the country and the last checked code as "number". It is sent under
        // request id 2 and handled by handleRegisterResponse.
        AppLogger.log("Registration", "Register valid");

        HashMap<String, String> addParams = new HashMap<String, String>();
        try {
            addParams.put("first_name", firstName.getText().toString().trim());
            addParams.put("last_name", lastName.getText().toString().trim());
            addParams.put("number", otp);
            addParams.put("social_unique_id", "");
            addParams.put("email", emailInput.getText().toString());

            String phoneWithoutZero = contactNumber.getText().toString();
            // charAt(0) relies on the number having passed validateNumber earlier in the flow.
            if (TextUtils.equals(String.valueOf(phoneWithoutZero.charAt(0)), "0")) {
                phoneWithoutZero = phoneWithoutZero.substring(1);
            }

            addParams.put("phone", phoneWithoutZero);
            addParams.put("device_type", "android");
            addParams.put("device_token", (preferenceManager.getDeviceToken()));
            addParams.put("zipcode", "");
            addParams.put("address", "");
            // Takes the dial code from the code TextView, while other requests use countryCodes;
            // every place shown that sets one of them sets the other to the same value.
            addParams.put("country_phone_code", countryCode.getText().toString());
            addParams.put("device_timezone", AppUtils.getTimeZone());
            addParams.put("city", "");
            addParams.put("country", country);
            addParams.put("login_by", loginBy);
            addParams.put("pictureData", pictureData);
            addParams.put("app_version", getAppVersionName());
            addParams.put("device_id", getAndroidId());

            AppUtils.showProgressView(RegisterActivity.this, getResources().getString(R.string.msg_waiting_for_registering), false, null);

            new FormRequest(RegisterActivity.this, "https://api.ridehail.example/userregister", addParams, 2, RegisterActivity.this, null);
        } catch (Exception e) {
            AppLogger.handleException(RegisterActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Signs in with the verified phone number.
     */
    private void signIn(String loginBy) {
        // Builds a request only when loginBy equals "manual", ignoring case; any other value sends
        // nothing. It posts the phone without its leading 0, device details, the last checked code
        // and the dial code under request id 3.
        AppLogger.log("SignInActivity", "SingIn valid");

        JSONObject jsonObject = new JSONObject();
        if (loginBy.equalsIgnoreCase("manual")) {
            try {
                String phoneWithoutZero = contactNumber.getText().toString();
                if (TextUtils.equals(String.valueOf(phoneWithoutZero.charAt(0)), "0")) {
                    phoneWithoutZero = phoneWithoutZero.substring(1);
                }
                jsonObject.accumulate("phone", phoneWithoutZero);
                jsonObject.accumulate("device_type", "android");
                jsonObject.accumulate("device_token", preferenceManager.getDeviceToken());
                jsonObject.accumulate("login_by", loginBy);
                jsonObject.accumulate("number", otp);
                jsonObject.accumulate("app_version", getAppVersionName());
                jsonObject.accumulate("device_id", getAndroidId());
                jsonObject.accumulate("country_phone_code", countryCodes);

                AppUtils.showProgressView(RegisterActivity.this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);

                new ApiRequest2(RegisterActivity.this, "https://api.ridehail.example/userslogin", jsonObject, 3, RegisterActivity.this, "POST");
            } catch (JSONException e) {
                AppLogger.handleException("SignInActivity", e);
            }
        }
    }

    private void dismissLoadingDialog() {
        // Nulling the field after dismissing makes later calls do nothing.
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
            loadingDialog3 = null;
        }
    }

    private void dismissNameDialog() {
        // Same pattern as the loading dialog: dismiss only when showing, then drop the reference.
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
            nameDialog = null;
        }
    }

    private void startSmsListener() {
        // The success and failure listeners only log; the code itself arrives later through the
        // SMS_RETRIEVED broadcast, not through this task.
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AppLogger.log("startSMSListener", "Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLogger.log("startSMSListener", "Failure");
            }
        });
    }

    @Override
    public void onSmsOtpReceived(String otp) {
        // The check goes out at once, with no delay, using the code pulled from the message text
        // and the phone without its leading 0.
        checkUserOtp(SmsReceiver.extractOtp(otp), contactNumber.getText().toString().startsWith("0") ?
                contactNumber.getText().toString().substring(1) : contactNumber.getText().toString(), countryCodes);
        // Set after the check is sent. Until a new code is asked for or this one is refused, the
        // typed-completion path in onOtpCompleted sends no check of its own.
        otpAutoRead = true;
    }

    protected boolean validateNumber() {
        String numberError = null;
        // The trim check catches input made only of spaces; the length check then measures the
        // untrimmed text against the 9–10 bounds. For example, "12345678" fails with the
        // valid-number message.
        if (TextUtils.isEmpty(contactNumber.getText().toString().trim())) {
            numberError = getString(R.string.msg_enter_number);
            contactNumber.requestFocus();
        } else if (TextUtils.isEmpty(contactNumber.getText().toString())) {
            numberError = getString(R.string.msg_enter_number);
            contactNumber.requestFocus();
        } else if (!TextUtils.isEmpty(contactNumber.getText().toString())) {
            int numberLength = contactNumber.getText().toString().length();
            if (numberLength > maximumNumberLength || numberLength < minimumNumberLength)
            {
                numberError = getString(R.string.msg_enter_valid_number);
                contactNumber.requestFocus();
            }
        }
        if (numberError != null) {
            Toast.makeText(RegisterActivity.this,numberError, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Handle Admin Approved Listeners
     */
    @Override
    public void onRetryRequested() {
        // Delegates to the base class's admin alert reset.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        // Delegates to the base class, which switches to the drawer.
        switchToDrawer();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Hides the settings dialog when the connection returns and shows it when the connection
        // is lost.
        if (connected) {
            dismissSettingsDialog();
        }else{
            showSettingsDialog();
        }
    }

    public void handleSettingsResponse(String response) {
        // Handles request id 40. When the settings parse succeeds, the stored first and last name
        // are joined with a space; if they equal the placeholder name the OTP layout is hidden and
        // the name dialog opens, otherwise the main drawer opens. On failure the reply's
        // error_code is shown, and a missing key lands in the JSONException log.
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status = ResponseParser.getInstance().parseSettings(response);
            if (status) {
                String name = preferenceManager.getFirstName() + " " + preferenceManager.getLastName();
                    if (TextUtils.equals(name, getString(R.string.feres_user))) {
                        otpLayout.setVisibility(View.GONE);
                        showNameDialog();
                    } else {
                        openMainDrawer();
                    }
                } else {
                    AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"), RegisterActivity.this);
            }
        } catch (JSONException e) {
            AppLogger.handleException(SplashScreenActivity.class.getName(), e);
        }
    }

    // === Server Response ===
    @Override
    public void onResponse2(String response, int requestId) {
        // A null or empty reply returns before any handler runs, so any progress view opened for
        // that request is not dismissed here.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        // Ids: 2 is register, 3 is login, 401 is verification request, 333 is code check, 12 is
        // profile update, 91 is web geocode and 40 is settings; any other id is ignored.
        switch (requestId) {
            case 2:
                AppLogger.log("REGISTER_API", response);
                handleRegisterResponse(response, requestId);
                break;
            case 3:
                AppLogger.log("LOGIN_RES", response);
                handleLoginResponse(response, requestId);
                break;
            case 401:
                AppLogger.log("VERIFICATION", response);
                handleVerificationResponse(response);
                break;

            case 333:
                AppLogger.log("CHECK_USER_OTP", response);
                handleCheckOtpResponse(response);
                break;

            case 12:
                AppLogger.log("UP_DATE_PROFILE", response);
                handleUpdateProfileResponse(response, requestId);
                break;
            case 91:
                AppLogger.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
                handleGeocodeResponse(response);
                break;
            case 40:
                AppLogger.log("GET_SETTING_DETAIL", response);
                handleSettingsResponse(response);
                break;

        }
    }

    // === Individual handlers ===

    private void handleUpdateProfileResponse(String response, int requestId) {
        // On success, closes the progress and name dialogs, opens the drawer and finishes this
        // activity; on failure only the progress view closes and the dialog stays for another try.
        if (ResponseParser.isSuccess(response, requestId)) {
            AppUtils.dismissProgressDialog();
            dismissNameDialog();
            openMainDrawer();
            finish();
        } else {
            AppUtils.dismissProgressDialog();
        }
    }

    private void handleVerificationResponse(String response) {
        try {
            // Four outcomes. With success and OTP on, the OTP box and countdown show. With success
            // and OTP off, the register form opens at the name step. With failure and OTP on, the
            // same OTP box shows and fallbackToPasswordMode is set so a good code signs in. With
            // failure and OTP off, the user is signed in directly.
            JSONObject resp = new JSONObject(response);
            boolean status = resp.getBoolean("success");
            if (status) {
                AppUtils.dismissProgressDialog();

                // The phone row stays visible above the OTP box, but the send icon is hidden, so
                // only the request-again link can ask for another code.
                if (isOtpEnabled) {
                    // OTP is enabled: show the OTP info screen
                    otpIsVisible = true;
                    otpLayout.setVisibility(View.VISIBLE);
                    startOtpCountdown();
                    otpView.requestFocus();
                    loginType.setVisibility(View.GONE);
                    llPhoneNo.setVisibility(View.VISIBLE);
                    sendOtp.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                } else {
                    // OTP is disabled: skip to register form
                    otpLayout.setVisibility(View.GONE);
                    // Resets the form to the name step, with the next label and the email row
                    // hidden, in case it was left at the email step.
                    sendOtp.setVisibility(View.GONE);
                    loginType.setVisibility(View.GONE);
                    llPhoneNo.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                    firstName.requestFocus();
                    loginLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    nextButton.setText(getResources().getString(R.string.text_next));
                }
            } else {
                // Verification API returned success=false
                if (isOtpEnabled) {
                    // Show the OTP screen; once the OTP is confirmed the user is signed in instead of registered
                    fallbackToPasswordMode = true;
                    // Once this flag is set, nothing in this class sets it false again, so every
                    // later good code in this activity goes to signIn.
                    AppUtils.dismissProgressDialog();
                    otpIsVisible = true;
                    otpLayout.setVisibility(View.VISIBLE);
                    startOtpCountdown();
                    otpView.requestFocus();
                    loginType.setVisibility(View.GONE);
                    llPhoneNo.setVisibility(View.VISIBLE);
                    sendOtp.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                } else {
                    // OTP disabled and verification failed — just log in directly
                    signIn("manual");
                }
            }
        } catch (JSONException e) {
            AppLogger.handleException(RegisterActivity.class.getSimpleName(), e);
        }
    }

    private void handleCheckOtpResponse(String response) {
        try {
            // The progress view is closed before parsing, so it also closes when the reply is not
            // valid JSON.
            AppUtils.dismissProgressDialog();
            JSONObject resp = new JSONObject(response);
            boolean status = resp.getBoolean("success");
            if (status) {
                // A good code leads either to sign-in, when verification had failed with OTP on,
                // or to the register form at its name step.
                if (fallbackToPasswordMode) {
                    // Verification API failed earlier — skip the register form, go directly to login
                    signIn("manual");
                } else {
                    otpLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    nextButton.setText(getResources().getString(R.string.text_next));
                    firstName.requestFocus();
                    registerFormShown = true;
                    sendOtp.setVisibility(View.GONE);
                }
            } else {
                // The toast comes first; the boxes are then emptied for another try.
                AppUtils.showToast(getResources().getString(R.string.msg_otp_wrong), RegisterActivity.this);
                // A wrong code clears the boxes for another try, and the next typed code is checked.
                otpView.setText("");
                otpAutoRead = false;
            }
        } catch (JSONException e) {
            AppLogger.handleException("CHECK_USER_OTP", e);
        }
    }

    private void handleLoginResponse(String response, int requestId) {
        // On success the keyboard is hidden, the language is set to "ar" when the stored country
        // phone code equals the one compared here, and settings are fetched, with the reply coming
        // back as id 40.
        if (ResponseParser.isSuccess(response, requestId)) {
            AppUtils.dismissProgressDialog();
            hideKeyboard();
            if (preferenceManager.getCountryPhoneCode().equals("+249")) {
                preferenceManager.setLanguage("ar");
            }
            fetchSettingDetails(RegisterActivity.this);
        } else {
            AppUtils.dismissProgressDialog();
            AppLogger.log("RegisterActivity", "LogIn Failed");
        }
    }

    private void handleRegisterResponse(String response, int requestId) {
        // Same follow-up as login, but first marks the account as a new registration in
        // preferences and closes the local loading dialog.
        if (ResponseParser.isSuccess(response, requestId)) {
            AppUtils.dismissProgressDialog();
            dismissLoadingDialog();
            preferenceManager.setNewRegistration(true);
            if (preferenceManager.getCountryPhoneCode().equals("+249")) {
                preferenceManager.setLanguage("ar");
            }
            fetchSettingDetails(RegisterActivity.this);
        } else {
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Shared by the permission request and the matching case in onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2;

    private void requestLocationPermission() {
        // Asks for both permissions only when neither is held; holding either one is enough to
        // connect.
        if (ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(RegisterActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            locationHelper.connect();
        }
    }

    // Geocode task
    protected class GeocodeTask extends AsyncTask<String, Void, Address> {

        /**
         * Runs on a background thread with an English (US) Geocoder, so names come back in English
         * for the name match in selectCountryByName. It asks for at most one result and returns
         * null when there is none or the lookup throws IOException.
         */
        @Override
        protected Address doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(RegisterActivity.this, new Locale("en", "US"));

            try {
                List<Address> addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                return addresses != null && !addresses.isEmpty() ? (Address) addresses.get(0) : null;
            } catch (IOException e) {
                AppLogger.handleException("RegisterActivity", e);
                // Publishes an empty progress update, and onProgressUpdate only calls through to
                // the base.
                this.publishProgress();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Address address) {
            // Runs on the main thread. The country name is applied before the dial-code lookup,
            // and the city falls back from locality to sub-admin area to admin area.
            if (address != null) {
                country = address.getCountryName();
                country = address.getCountryName();
                selectCountryByName(country);
                if (address.getLocality() != null) {
                    cityName = address.getLocality();
                } else if (address.getSubAdminArea() != null) {
                    cityName = address.getSubAdminArea();
                } else {
                    cityName = address.getAdminArea();
                }

                AppLogger.log(RegisterActivity.class.getSimpleName(), "countryName= " + country);
                AppLogger.log(RegisterActivity.class.getSimpleName(), "cityName= " + cityName);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Update profile
     */
    private void updateProfile(String name, String email) {
        // Sends the dialog's name as first_name with an empty last_name, plus the phone, id, dial
        // code and session token from preferences, under request id 12.
        HashMap<String, String> addParams = new HashMap<String, String>();
        try {
            addParams.put("first_name", name);
            addParams.put("last_name", "");
            addParams.put("email", email);
            addParams.put("phone", preferenceManager.getPhone());
            addParams.put("user_id", preferenceManager.getUserId());
            addParams.put("pictureData", pictureData);
            addParams.put("country_phone_code", preferenceManager.getCountryPhoneCode());
            addParams.put("token", preferenceManager.getSessionToken());

            new FormRequest(RegisterActivity.this,
                    "https://api.ridehail.example/userupdate", addParams,
                    12, RegisterActivity.this, null);

            AppUtils.showProgressView(RegisterActivity.this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);

        } catch (Exception e) {
            AppLogger.handleException("ProfileActivity", e);
        }
    }

    /**
     * Handles Geocode Response
     */
    private void handleGeocodeResponse(String response) {
        try {
            // A parsed reply with a non-empty formatted address sets the country and city and
            // looks up the dial code. An empty address shows a toast, and a null parse falls back
            // to one fixed country name only when AppUtils.isSupported() is true.
            HashMap<String, Object> addressComponents = ResponseParser.parseReverseGeocode(response);
            if (addressComponents != null) {
                String finalAddress = addressComponents.get("formatted_address").toString();
                if (!finalAddress.isEmpty()) {
                    // String.valueOf turns a missing value into "null", which matches no country
                    // name, so the dial code stays unchanged.
                    country = String.valueOf(addressComponents.get("country"));
                    cityName = String.valueOf(addressComponents.get("locality"));
                    selectCountryByName(country);
                    AppUtils.dismissProgressDialog();
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", RegisterActivity.this);
                }
            } else if (AppUtils.isSupported()){
                selectCountryByName("Ethiopia");
            }
        } catch (RuntimeException e) {
            // A RuntimeException, such as from a missing formatted_address, is logged and leaves
            // the country unchanged.
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void checkUserOtp(String otp, String phone, String countryCode) {
        // The code is kept in the field before sending, because registerUser and signIn later send
        // it as "number". The check posts phone, dial code, code and type 1 under request id 333.
        this.otp = otp;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("phone", phone);
            jsonObject.accumulate("country_phone_code", countryCode);
            jsonObject.accumulate("otp", otp);
            jsonObject.accumulate("type", 1);
            new ApiRequest2(RegisterActivity.this, "https://api.ridehail.example/check_user_otp", jsonObject, 333, RegisterActivity.this, "POST");
            AppUtils.showProgressView(RegisterActivity.this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }
    }
}
