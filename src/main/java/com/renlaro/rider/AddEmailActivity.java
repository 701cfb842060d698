/*
 * Prefills the field with the stored email, checks the edited text, and sends it with request code
 * 12 to the profile update. The reply comes back through onResponse2, which hides the progress
 * dialog and leaves the screen on success. On each resume the screen registers as the
 * admin-decision and connectivity listener; those callbacks show or dismiss the shared dialogs.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.feres.user.R;
import com.renlaro.rider.components.MyFontEdittextView;

import java.util.HashMap;

import app.network2.FormRequest;
import app.network2.ResponseParser;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * Setting up the rider's email, started from the settings screen and the drawer with no extras.
 * The email goes in the profile update (request 12) with the session's other values, as
 * EditProfileActivity sends it; a successful reply stores it in the session and closes the screen.
 */
public class AddEmailActivity extends BaseActivity {

    private MyFontEdittextView emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_email);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_set_up_email));
        emailInput = (MyFontEdittextView) findViewById(R.id.etEmail);
        // Starts from the email already in the session, so the rider edits it rather than typing
        // it from scratch.
        emailInput.setText(preferenceManager.getEmail());
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    private void submitEmail() {
        // The text is trimmed so stray spaces around the address do not fail validation.
        String email = emailInput.getText().toString().trim();
        // An invalid address shows a toast and focuses the field, and nothing is sent.
        if (!AppUtils.isValidEmail(email)) {
            Toast.makeText(this, getString(R.string.msg_enter_valid_email), Toast.LENGTH_SHORT).show();
            emailInput.requestFocus();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("first_name", preferenceManager.getFirstName());
        // The middle name is always sent empty.
        params.put("middle_name", "");
        params.put("last_name", preferenceManager.getLastName());
        params.put("email", email);
        params.put("phone", preferenceManager.getPhone());
        params.put("user_id", preferenceManager.getUserId());
        params.put("country_phone_code", preferenceManager.getCountryPhoneCode());
        params.put("token", preferenceManager.getToken());
        // Request code 12 is the one onResponse2 checks for, and the reply is delivered to this
        // activity.
        new FormRequest(this, "https://api.taxi.example/userupdate", params, 12, this, null);
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        if (requestCode == 12) {
            AppLogger.log("UP_DATE_PROFILE", response);
            AppUtils.hideProgressDialog();
            // On failure the screen stays open with the progress already hidden, so the rider can
            // correct the address and submit again.
            if (ResponseParser.isSuccess(response, requestCode)) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdminApprovedReceiver holds a single listener, so each resume claims it back from
        // whichever screen set it last.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves with the slide-in-left, slide-out-right animation pair.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            submitEmail();
        }
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        // Location turned off brings up the map dialog; turned back on, it is dismissed.
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Losing connectivity shows the settings dialog, and regaining it dismisses the dialog.
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Declined: the approval is reset and the admin alert is shown.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        // Approved: the screen goes on to the main drawer.
        switchToDrawer();
    }
}
