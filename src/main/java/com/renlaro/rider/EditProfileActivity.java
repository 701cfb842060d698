/*
 * Lets the user change first name, last name and email, with the fields prefilled from
 * preferenceManager. The save button runs validateInputs, then submitProfileUpdate posts a form
 * under code 12. onResponse2 passes that reply to handleUpdateResponse, which closes the screen on
 * success. onResume registers this activity as the admin-approval and connectivity listener each
 * time it comes to the front.
 */
package com.renlaro.rider;

import app.network2.ResponseParser;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.feres.user.R;

import java.util.HashMap;

import app.network2.FormRequest;

import app.util.AppLogger;
import app.util.AppUtils;

public class EditProfileActivity extends BaseActivity {
    private MyFontButton saveButton;

    private MyFontEdittextView firstNameInput, lastNameInput, emailInput;

    /**
     * ResponseParser.isSuccess decides the outcome; the progress dialog is hidden either way, and
     * only success leaves through onBackPressed with its slide animation.
     */
    private void handleUpdateResponse(String response, int requestCode) {
        if (ResponseParser.isSuccess(response, requestCode)) {
            AppUtils.hideProgressDialog();
            onBackPressed();
        } else {
            AppUtils.hideProgressDialog();
        }
    }

    private void populateFields() {
        firstNameInput.setText(preferenceManager.getFirstName());
        lastNameInput.setText(preferenceManager.getLastName());
        emailInput.setText(preferenceManager.getEmail());
    }

    /**
     * Edited names and email are trimmed; phone, country code, user id and token come from stored
     * preferences, and middle_name is always sent empty.
     */
    private void submitProfileUpdate() {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        try {
            hideKeyboard();
            stringStringHashMap.put("first_name", firstNameInput.getText().toString().trim());
            stringStringHashMap.put("middle_name", "");
            stringStringHashMap.put("last_name", lastNameInput.getText().toString().trim());
            stringStringHashMap.put("email", emailInput.getText().toString().trim());
            stringStringHashMap.put("phone", preferenceManager.getPhone());
            stringStringHashMap.put("user_id", preferenceManager.getUserId());
            stringStringHashMap.put("country_phone_code", preferenceManager.getCountryPhoneCode());

            stringStringHashMap.put("token", preferenceManager.getToken());

            // Request code 12 is what onResponse2 matches to route the reply to
            // handleUpdateResponse.
            new FormRequest(this, "https://api.taxi.example/userupdate", stringStringHashMap, 12, this, null);
            AppUtils.showProgressDialog(EditProfileActivity.this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);

        } catch (Exception e) {
            AppLogger.logException("ProfileActivity", e);
        }
    }

    /**
     * Checks focus first, because only a focused view supplies the window token the input method
     * manager needs; with no focus, nothing happens.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order and stop at the first failure. The first name must be non-blank and the
     * last name must pass AppUtils.isValidName. Email is checked only when the box is not empty,
     * so a blank email passes.
     */
    protected boolean validateInputs() {
        String msg = null;

        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            msg = getString(R.string.msg_enter_name);
        } else if (!AppUtils.isValidName(lastNameInput.getText().toString().trim())) {
            msg = getString(R.string.msg_enter_lname);
            lastNameInput.requestFocus();
        } else if (!(TextUtils.isEmpty(emailInput.getText().toString())) &&
                !(AppUtils.isValidEmail(emailInput.getText().toString().trim()))) {
            msg = getString(R.string.msg_enter_valid_email);
            emailInput.requestFocus();
        }

        if (msg != null) {
            Toast.makeText(EditProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isOn) {
        if (isOn)
            dismissMapDialog();
        else
            showMapDialog();
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // A null or empty reply is dropped before it reaches the parser.
        if (TextUtils.isEmpty(response))
            return;

        switch (requestCode) {
            case 12:
                AppLogger.log("UP_DATE_PROFILE", response);
                handleUpdateResponse(response, requestCode);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isOn) {
        if (isOn) {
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
        // Every back navigation, including the one after a successful save, plays the slide
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            if (validateInputs()) {
                submitProfileUpdate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_edit_profile));

        saveButton = (MyFontButton) findViewById(R.id.btnSubmit);
        saveButton.setOnClickListener(this);

        firstNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        emailInput = (MyFontEdittextView) findViewById(R.id.etEmail);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etProfileLasttName);

        // Filled once here from stored values; onResume does not refill them.
        populateFields();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume rather than onCreate, so this activity gets the callbacks again
        // each time it returns to the front.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }
}
