/*
 * Shows the rider's own referral code and credit, lets them share an invite, and when the server
 * allows it, lets them enter someone else's referral code. onCreate starts the credit request and
 * then binds the views. The reply comes back through onResponse2 under request code 36, which
 * fills the bonus texts, credit and pending points and decides whether the enter-code row is
 * visible. Tapping that row opens a ReferralDialog. A submitted code goes through
 * applyReferralCode, and its reply comes back under request code 16 to
 * handleApplyReferralResponse. The credit reply also sets appLink and userMilesOnRegistration,
 * which shareReferralCode reads, so an invite shared before that reply uses an empty link and
 * zero.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.ReferralDialog;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import data.DriverInfo;

public class ReferralDisplayActivtiy extends BaseActivity {

    private MyFontTextView userReferralCodeView;
    private MyFontTextView referralCreditView, referralToFriendView, referralToSelfView, pointsCreditView;
    private MyFontButton shareButton;
    private DriverInfo session;
    private LinearLayout enterReferralLayout;
    private View enterReferralDivider;
    private ReferralDialog referralDialog;
    /**
     * Reward amount in the invite text. It is set from user_miles_on_registration in the credit
     * reply and stays 0 until then.
     */
    private int userMilesOnRegistration = 0;
    /**
     * Link placed in the invite text. It is set from app_link in the credit reply and stays empty
     * until then.
     */
    private String appLink = "";
    /**
     * Set from point_value, and only when the credit reply has is_points true.
     */
    private int pointValue = 0;
    /**
     * Copied from is_points in the credit reply. It decides whether pointValue is read.
     */
    private boolean isPoints = false;

    /**
     * Sends the apply-referral request. When isSkip is 1 the user's own stored referral code is
     * sent and the referralCode argument is ignored. When it is 0 the argument is sent. isSkip
     * itself goes to the server as is_skip.
     */
    private void applyReferralCode(int isSkip, String referralCode) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());
            if(isSkip == 1) {
                jsonObject.accumulate("referral_code", preferenceManager.getReferralCode());
            } else {
                jsonObject.accumulate("referral_code", referralCode);
            }
            jsonObject.accumulate("is_skip", isSkip);
            // Request code 16 is what onResponse2 matches to send the reply to
            // handleApplyReferralResponse.
            new ApiRequest2(this, "https://api.rideapp.example/apply_referral_code", jsonObject, 16, this, "POST");
            // handleApplyReferralResponse dismisses this progress view when the reply arrives.
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_waiting_for_apply_referral), false, null);
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and no progress view is shown.
            AppLogger.logError("ReferralEnterActivity", e);
        }
    }

    /**
     * Clearing the field after dismissing lets showReferralDialog build a fresh dialog next time.
     */
    private void closeReferralDialog() {
        if (referralDialog != null && referralDialog.isShowing()) {
            referralDialog.dismiss();
            referralDialog = null;
        }
    }

    /**
     * On success this stores the new referral status, sets the next screen to "FMAP" and shows the
     * dialog in its succeeded state. On failure it toasts the server's error code. A reply that
     * cannot be parsed is logged and the progress view is dismissed.
     */
    private void handleApplyReferralResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("success")) {


                preferenceManager.setReferralStatus(jsonObject.getInt("is_referral"));
                preferenceManager.setNextScreen("FMAP");
                AppUtils.dismissProgressDialog();
                showReferralDialog(true);
            } else {
                AppUtils.dismissProgressDialog();
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppUtils.dismissProgressDialog();
            AppLogger.logError("ReferralEnterActivity", e);
        }
    }

    /**
     * Asks the server for the user's referral credit and settings. The reply is handled under
     * request code 36 in onResponse2.
     */
    private void fetchReferralCredit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());


            new ApiRequest2(this, "https://api.rideapp.example/getuser_referalcredit", jsonObject, 36,
                    this, "POST");
        } catch (JSONException e) {
            AppLogger.logError("ReferralDisplayActivity", e);
        }
        // This is shown outside the try. The credit branch of onResponse2 dismisses it, as does
        // the empty-reply check there.
        AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Returns early while a dialog is already showing, so repeated taps do not stack dialogs.
     * Passing true shows the succeeded state, used after a successful apply. Passing false shows
     * the entry form, used from the enter-code row.
     */
    private void showReferralDialog(boolean showReferralSucceeded) {
        if (referralDialog != null && referralDialog.isShowing()) {
            return;
        }

        referralDialog = new ReferralDialog(this, showReferralSucceeded) {
            @Override
            public void onOkClicked() {
                closeReferralDialog();
                // After a successful apply, OK leaves this screen for the main drawer.
                openMainDrawer();
            }

            @Override
            public void onSubmitClicked(MyFontEdittextView editText) {

                // An empty field gets the invalid-referral toast and the dialog stays open.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(ReferralDisplayActivtiy.this,
                            getString(R.string.error_referral_invalid), Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(editText.getText().toString()) && (editText.getText().toString().trim().length() == 9 || editText.getText().toString().trim().length() == 10)) {
                    // The dialog is closed before the request is sent, so the progress view is not
                    // hidden behind it.
                    closeReferralDialog();
                    String sub = "0";

                    // A leading zero is stripped before the code is sent
                    String code = editText.getText().toString().trim();
                    // For example, a 10-character entry 0123456789 is sent as 123456789. A
                    // 9-character entry 123456789 is sent unchanged.
                    if(TextUtils.equals(String.valueOf(code.charAt(0)), sub)) {
                        String fString = code.substring(1);
                        applyReferralCode(0, fString);
                    } else {
                        applyReferralCode(0, code);
                    }

                } else if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // Any other non-empty length, such as 8 or 11 characters, gets the same toast
                    // and nothing is sent.
                    Toast.makeText(ReferralDisplayActivtiy.this,
                            getString(R.string.error_referral_invalid), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCloseClicked() {
                // Close only dismisses the dialog. No request is made.
                closeReferralDialog();

            }

        };
        // Skips showing when the activity is finishing, for example when a reply arrives after the
        // user has left.
        if (!isFinishing()) referralDialog.show();
    }

    private void shareReferralCode() {

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Extras are keyed, so the later putExtra with the same EXTRA_TEXT key replaces this text.
        // The chooser receives only the three-line invite.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_my_referral_code_is)
                + " " + preferenceManager.getReferralCode());


        String currencySymbol = preferenceManager.getCurrencySymbol();
        // The symbol and amount are joined with no space. For example, "$" and 50 give "$50".
        String rewards = currencySymbol + userMilesOnRegistration;

        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.text_invite_inviting, rewards) + "\n"
                        + getResources().getString(R.string.text_invite_link,appLink) + "\n"
                + getResources().getString(R.string.text_invite_myreferral, preferenceManager.getReferralCode()));

        // The chooser lets the user pick any app that accepts ACTION_SEND with plain text.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.text_referral_share_with_)));
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isAvailable) {
        // Shows or dismisses the map dialog from BaseActivity as location availability changes.
        if (isAvailable) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response, int requestCode) {

        // An empty reply only hides the progress view. No fields or views change.
        if (TextUtils.isEmpty(response)) { AppUtils.dismissProgressDialog(); return; }

        switch (requestCode) {

            case 36:
                AppLogger.logInfo("GET_USER_REFERRAL_CREDIT", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {

                        // These keys are read with getX, so a missing key throws JSONException.
                        // That skips the rest of this update; the catch dismisses the progress
                        // view.
                        isPoints = jsonObject.getBoolean("is_points");
                        appLink = jsonObject.getString("app_link");
                        userMilesOnRegistration = jsonObject.getInt("user_miles_on_registration");

                        if (isPoints) {
                            pointValue = jsonObject.getInt("point_value");
                        }

                        // bonus_to_userreferral arrives as a string, is parsed to a float and
                        // multiplied by the stored currency rate. For example, "5" at rate 1.5
                        // gives 7.5, which is formatted and shown after the symbol and a space.
                        // Both texts show the same amount.
                        if (jsonObject.getBoolean("is_referral")) {
                            referralToSelfView.setText(getString(R.string.text_invite_message2, preferenceManager.getCurrencySymbol() + " " +
                                    AppUtils.formatOptionalTwoDecimals((Float.parseFloat(jsonObject.getString("bonus_to_userreferral"))) * (preferenceManager.getCurrencyRate()))));
                            referralToFriendView.setText(getString(R.string.text_invite_message, preferenceManager.getCurrencySymbol() + " " +
                                    AppUtils.formatOptionalTwoDecimals((Float.parseFloat(jsonObject.getString("bonus_to_userreferral"))) * (preferenceManager.getCurrencyRate()))));
                            // Sharing is enabled only when the server reports referrals as active.
                            shareButton.setEnabled(true);
                        }
                        else {
                            // With referrals off, both bonus texts are cleared and sharing is
                            // disabled.
                            referralToSelfView.setText("");
                            referralToFriendView.setText("");
                            shareButton.setEnabled(false);
                        }


                        if (jsonObject.getString("referral_credit") != null) {
                            // For example, a referral_credit of "12.5" at currency rate 2 gives
                            // 25.0, which is formatted and shown right after the symbol with no
                            // space.
                            referralCreditView.setText(preferenceManager.getCurrencySymbol() + AppUtils.formatOptionalTwoDecimals((Float.parseFloat(jsonObject.getString("referral_credit"))) * (preferenceManager.getCurrencyRate())));
                        } else {
                            referralCreditView.setText(preferenceManager.getCurrencySymbol() + " 0");
                        }

                        // Pending points are shown only when the key is present and greater than
                        // 0. Otherwise the view keeps whatever text it already had. The value is
                        // converted with the currency rate like the credit.
                        if (jsonObject.has("pending_referral_point")) {
                            int pendingPoints = jsonObject.getInt("pending_referral_point");
                            if (pendingPoints > 0) {
                                pointsCreditView.setText(preferenceManager.getCurrencySymbol() + " " + AppUtils.formatOptionalTwoDecimals(preferenceManager.getCurrencyRate() * Float.parseFloat(jsonObject.getString("pending_referral_point"))));
                            }
                        }

                        // The enter-code row is visible only when is_referral is true, is_referred
                        // is present and is_referred equals 0. Every other case hides the row and
                        // its divider.
                        if (jsonObject.getBoolean("is_referral")) {
                            if (jsonObject.has("is_referred") && jsonObject.getInt("is_referred") == 0) {
                                enterReferralLayout.setVisibility(View.VISIBLE);
                                enterReferralDivider.setVisibility(View.VISIBLE);
                            } else {
                                enterReferralLayout.setVisibility(View.GONE);
                                enterReferralDivider.setVisibility(View.GONE);
                            }

                        } else {
                            enterReferralLayout.setVisibility(View.GONE);
                            enterReferralDivider.setVisibility(View.GONE);
                        }

                        // The progress view is dismissed only after every view update has run.
                        AppUtils.dismissProgressDialog();

                    } else {
                        // When success is false, the views keep their previous content.
                        AppUtils.dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    AppUtils.dismissProgressDialog();
                    AppLogger.logError("ReferralDisplayActivity", e);
                }
                break;

            case 16:
                AppLogger.logInfo("APPLY_REFERRAL_COD", response);
                handleApplyReferralResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Shows or dismisses the settings dialog from BaseActivity as connectivity changes.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-slide transition when going back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Both click targets register this activity as their listener in onCreate.
        switch (view.getId()) {
            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;
            case R.id.llEnterReferral:
                showReferralDialog(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_display);

        session = DriverInfo.getInstance();
        // The credit request starts here, before the views it later updates are looked up below.
        fetchReferralCredit();

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));

        userReferralCodeView = findViewById(R.id.tvUserReferralCode);
        referralCreditView = findViewById(R.id.tvUserReferralCredit);
        shareButton = findViewById(R.id.btnShareReferralCode);
        referralToFriendView = findViewById(R.id.tvREFERRALTOFRIEND);
        referralToSelfView = findViewById(R.id.tvREFERRALTOSELF);
        pointsCreditView = findViewById(R.id.tvUserPointsCredit);

        shareButton.setOnClickListener(this);
        // The code shown comes from preferences, not from the credit reply.
        userReferralCodeView.setText(preferenceManager.getReferralCode());

        // Two typefaces are loaded from assets: bold for the friend text and semibold for the self
        // text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/sf-ui-display-bold.otf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/sf-ui-display-semibold.otf");
        referralToFriendView.setTypeface(typeface);
        referralToSelfView.setTypeface(typeface1);

        enterReferralLayout = findViewById(R.id.llEnterReferral);
        enterReferralDivider = findViewById(R.id.vwEnterReferral);

        enterReferralLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are registered again on every resume.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }
}
