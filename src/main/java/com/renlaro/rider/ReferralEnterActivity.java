/*
 * Collects a referral code on a screen the user cannot leave with Back, which shows an exit dialog
 * instead. The apply button runs validateReferralInput, which also sets isSkip, and then calls
 * submitReferralCode with 1 for a skip or 0 for a code. The reply arrives under request code 16
 * and goes to handleSubmitResponse. On success it saves the pending code and referral status and
 * opens the main drawer. On failure it shows the server's error text in the invalid-referral row.
 * A TextWatcher caps the input at 9 characters, or 10 when it begins with 0, and hides the error
 * row when the field is cleared.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralEnterActivity extends BaseActivity{

    private MyFontEdittextView referralCodeInput;
    private ImageView applyButton;
    /**
     * Read once from preferences in onCreate and sent with each request.
     */
    private String token;
    private LinearLayout invalidReferralLayout;
    private MyFontTextView invalidReferralText;
    /**
     * Written by validateReferralInput and read by onClick to pick the is_skip value. true means
     * the field was empty.
     */
    private boolean isSkip = false;



    /**
     * isSkip 1 sends the user's own stored referral code. isSkip 0 sends the typed code. The reply
     * is routed by request code 16.
     */
    private void submitReferralCode(int isSkip) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", token);
            if(isSkip == 1) {
                jsonObject.accumulate("referral_code", preferenceManager.getReferralCode());
            } else {
                String sub = "0";

                // A leading zero is stripped before the code is sent
                if(TextUtils.equals(String.valueOf(referralCodeInput.getText().toString().charAt(0)), sub)) {
                    String fString = referralCodeInput.getText().toString().substring(1);
                    jsonObject.accumulate("referral_code", fString);
                } else {
                    jsonObject.accumulate("referral_code", referralCodeInput.getText().toString());
                }

            }
            jsonObject.accumulate("is_skip", isSkip);
            new ApiRequest2(this, "https://api.rideapp.example/apply_referral_code", jsonObject, 16, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_waiting_for_apply_referral), false, null);
        } catch (JSONException e) {
            AppLogger.logError("ReferralEnterActivity", e);
        }
    }

    /**
     * Builds a string resource name from the server code and looks it up in this app's package.
     * For example, code 12 gives error_code_12. Each code the server sends needs a matching string
     * resource.
     */
    private String getErrorMessage(String code) {
        String msg = "error_code_" + code;
        String packName = this.getPackageName();
        int identifier = getResources().getIdentifier(msg, "string", packName);
        msg = getResources().getString(identifier);
        return msg;
    }



    private void handleSubmitResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("success")) {
                // Stores the trimmed field text, which is empty after a skip.
                preferenceManager.setPendingReferralCode(referralCodeInput.getText().toString().trim());
                preferenceManager.setReferralStatus(jsonObject.getInt("is_referral"));
                AppUtils.dismissProgressDialog();
                AppUtils.showMessageCodeStringToast(jsonObject.getString("message"), this);
                // A successful reply, whether skip or code, shows the server message and moves on
                // to the main drawer.
                openMainDrawer();
            } else {
                AppUtils.dismissProgressDialog();
                // A refused code stays on this screen and shows the mapped error text in the
                // invalid-referral row.
                showInvalidReferral(true, jsonObject.getString("error_code"));
            }
        } catch (JSONException e) {
            AppUtils.dismissProgressDialog();
            AppLogger.logError("ReferralEnterActivity", e);
        }
    }

    private void showInvalidReferral(boolean isShow, String errorCode) {
        if (isShow) {
            invalidReferralLayout.setVisibility(View.VISIBLE);
            String errorString = getErrorMessage(errorCode);
            invalidReferralText.setText(errorString);
        } else {
            invalidReferralLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true for a trimmed length of 9 or 10, or for an empty field, which also sets isSkip.
     * Any other non-empty input shows a toast and returns false. A valid code sets isSkip back to
     * false.
     */
    protected boolean validateReferralInput() {

        // Length is checked after trimming, so "  123456789 " passes as 9 characters.
        if(!TextUtils.isEmpty(referralCodeInput.getText().toString()) && (referralCodeInput.getText().toString().trim().length() == 9 || referralCodeInput.getText().toString().trim().length() == 10)) {
            isSkip = false;
            return true;
        } else if (!TextUtils.isEmpty(referralCodeInput.getText().toString())) {
            String msgString = getString(R.string.error_referral_invalid);
            if (msgString != null) {
                Toast.makeText(this, msgString, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        else {
            // An empty code means the referral step is skipped
            isSkip = true;
            return true;
        }
    }

    /**
     * Left empty, so the navigation icon does nothing on this screen.
     */
    @Override
    public void onNavigationIconClicked() {

    }

    @Override
    public void onLocationStateChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response, int requestCode) {

        // An empty reply only hides the progress view, and the user stays on the form.
        if (TextUtils.isEmpty(response)) { AppUtils.dismissProgressDialog(); return; }

        switch (requestCode) {


            case 16:
                AppLogger.logInfo("APPLY_REFERRAL_COD", response);
                handleSubmitResponse(response);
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
        // Retry and cancel hand off to BaseActivity's admin-alert and drawer flows.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }


    @Override
    public void onBackPressed() {
        // Back does not close the screen. It asks through the exit dialog instead.
        showExitDialog(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivApplyReferralOrSkip:

                // An invalid length stops here after its toast, so no request is sent.
                boolean isValidInput = validateReferralInput();
                    if(isValidInput) {
                        if(isSkip==false) {
                            submitReferralCode(0);
                        } else {
                            submitReferralCode(1);
                        }
                    }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_enter);

        invalidReferralLayout = findViewById(R.id.llInvalidReferral);
        referralCodeInput = findViewById(R.id.etReferralCode);
        applyButton = findViewById(R.id.ivApplyReferralOrSkip);
        invalidReferralText = findViewById(R.id.tvInvalidRefferalCode);
        applyButton.setOnClickListener(this);

        // The error row starts hidden. The empty error code is never looked up, because the hide
        // branch does not read it.
        showInvalidReferral(false, "");
        token = preferenceManager.getToken();
        // Pending referral and voucher values are cleared on each creation, so only a successful
        // submit sets a pending code again.
        preferenceManager.setPendingReferralCode(null);
        preferenceManager.setPendingVoucher(null);

        referralCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The filter is replaced on every text change, so the limit follows the current
                // first character.
                String str = charSequence.toString();

                // A leading zero allows one extra character
                if(!str.startsWith("0")){
                    // For example, "123456789" is capped at 9 characters while "0123456789" may
                    // reach 10.
                    referralCodeInput.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(9)});
             } else {

                 referralCodeInput.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(10)});

              }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Clearing the field hides a previous error, since an empty field now means a
                // skip.
                if(editable.toString().length() == 0) {
                    if(invalidReferralLayout.getVisibility() == View.VISIBLE) {
                        invalidReferralLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }
}
