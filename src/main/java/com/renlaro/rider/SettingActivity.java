/*
 * Shows the rider settings screen: three sound switches that write straight to preferenceManager,
 * home and work address rows, a language picker, an email setup link and the app version. onCreate
 * binds the views, registers this activity as click and check listener, and then fills the views
 * from stored preferences. Tapping an address row opens AddLocationDialog, while a delete label
 * posts a cleared address with request code 59. onResponse2 routes that reply to
 * handleDeleteAddressResponse, which reads isHomeAddress, set earlier by deleteAddress, to know
 * which row to reset. Picking a different language stores its code and restarts the task from the
 * splash screen.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.renlaro.rider.components.AddLocationDialog;
import com.renlaro.rider.components.LanguageSelectionDialog;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    SwitchCompat tripStatusSoundSwitch, driverArrivedSoundSwitch, pushNotificationSoundSwitch;
    private MyFontTextView versionText;
    private MyFontTextView languageText;
    private LinearLayout homeLayout;
    private LinearLayout workLayout;
    private LinearLayout settingHomeLayout;
    private LinearLayout settingWorkLayout;
    private LinearLayout changeLanguageLayout;
    private LinearLayout setUpEmailLayout;
    private MyFontTextView deleteHomeText;
    private MyFontTextView deleteWorkText;
    private MyFontTextView settingHomeText;
    private MyFontTextView settingWorkText;
    private MyAppTitleFontTextView setUpEmailText;
    private ImageView setUpEmailIcon;
    /**
     * Set by deleteAddress and read when the reply arrives, so it records which slot the pending
     * delete request targets; a second delete tapped before the first reply replaces it.
     */
    private boolean isHomeAddress;
    /**
     * Kept so showLanguageDialog can refuse to open a second picker while one is visible.
     */
    private LanguageSelectionDialog languageDialog;
    private AddLocationDialog addressDialog;

    /**
     * Closes the address dialog and drops the reference, so the next showAddressDialog builds a
     * new dialog for whichever slot is tapped.
     */
    private void dismissAddressDialog() {
        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
            addressDialog = null;
        }
    }

    /**
     * Clears one saved address on the server by posting an empty address with latitude and
     * longitude 0 under either the home keys or the work keys, never both.
     */
    private void deleteAddress(boolean home) {
        // Must be set before the request goes out, because handleDeleteAddressResponse has no
        // other way to tell which row to reset.
        isHomeAddress = home;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());
            if (home) {
                jsonObject.accumulate("home_address", "");
                jsonObject.accumulate("home_latitude", 0);
                jsonObject.accumulate("home_longitude", 0);

            } else {
                jsonObject.accumulate("work_address", "");
                jsonObject.accumulate("work_latitude", 0);
                jsonObject.accumulate("work_longitude", 0);
            }
            AppUtils.showProgressView(this, "", false, null);
            // Request code 59 is the value onResponse2 matches to send the reply back to
            // handleDeleteAddressResponse.
            new ApiRequest2(this, "https://api.app.example/set_home_address", jsonObject, 59, this, "POST");
        } catch (JSONException exception) {
            AppLogger.logError("Setting Activity", exception);
        }
    }

    private void handleDeleteAddressResponse(String deleteResponse) {
        // Closed first, so the progress view goes away even when the reply is not valid JSON and
        // the catch below runs.
        AppUtils.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(deleteResponse);
            // Only a true success flag changes the screen; on false the row keeps its address text
            // and delete label.
            if (jsonObject.getBoolean("success")) {
                if (isHomeAddress) {
                    deleteHomeText.setVisibility(View.GONE);
                    settingHomeText.setText(getString(R.string.text_add_home));
                    // With the stored address empty, refreshAddressViews skips this slot the next
                    // time the screen is built.
                    preferenceManager.setHomeAddress("");
                } else {
                    deleteWorkText.setVisibility(View.GONE);
                    settingWorkText.setText(getString(R.string.text_add_work));
                    preferenceManager.setWorkAddress("");
                }
            }
        } catch (JSONException exception) {
            AppLogger.logError("setting activity", exception);
        }
    }

    /**
     * Opens AddLocationDialog for home (true) or work (false); while one is already showing,
     * further taps are ignored.
     */
    private void showAddressDialog(boolean home) {
        if (addressDialog != null && addressDialog.isShowing()) {
            return;
        }
        addressDialog = new AddLocationDialog(this, home) {
            @Override
            public void onAddressSaved(String locationName) {
                if (home) {
                    settingHomeText.setText(locationName);
                    deleteHomeText.setVisibility(View.VISIBLE);
                } else {
                    settingWorkText.setText(locationName);
                    deleteWorkText.setVisibility(View.VISIBLE);
                }
                dismissAddressDialog();
            }
        };
        addressDialog.show();
    }

    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new LanguageSelectionDialog(this) {
            @Override
            public void onLanguageSelected(String languageName, String languageCode) {
                languageText.setText(languageName);
                if (!TextUtils.equals(preferenceManager.getLanguageCode(), languageCode)) {
                    AppLogger.logDebug(className, languageCode);
                    preferenceManager.setLanguageCode(languageCode);
                    // finishAffinity closes this activity and those below it in the task, and the
                    // splash screen then starts fresh so screens are rebuilt under the new code.
                    finishAffinity();
                    openSplashScreen();
                }
                // This is the dialog's own dismiss, since the call sits inside the anonymous
                // LanguageSelectionDialog subclass.
                dismiss();
            }
        };
        languageDialog.show();
    }

    /**
     * Shows stored display names only for slots with a nonempty stored address; an empty slot
     * keeps whatever label text and delete-label visibility the layout gives it.
     */
    private void refreshAddressViews() {
        if (!TextUtils.isEmpty(preferenceManager.getHomeAddress())) {
            settingHomeText.setText(preferenceManager.getHomeDisplayName());
            deleteHomeText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(preferenceManager.getWorkAddress())) {
            settingWorkText.setText(preferenceManager.getWorkDisplayName());
            deleteWorkText.setVisibility(View.VISIBLE);
        }
    }

    private void showCurrentLanguage() {
        // Codes and names are read as parallel arrays: entry i of the name array is the label for
        // entry i of the code array.
        TypedArray languageCodes = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageNames = getResources().obtainTypedArray(R.array.language_name);
        // When AppUtils.isSupported() is true the default pair is recycled at once and replaced by
        // the feres pair, so only one pair is ever searched.
        if (AppUtils.isSupported()) {
            languageCodes.recycle();
            languageNames.recycle();
            languageCodes = getResources().obtainTypedArray(R.array.language_code_feres);
            languageNames = getResources().obtainTypedArray(R.array.language_name_feres);
        }

        int languageCount = languageCodes.length();
        // Linear scan for the stored code: a match at index 2 shows the name at index 2 and stops;
        // no match leaves the label as it was.
        for (int i = 0; i < languageCount; i++) {
            if (TextUtils.equals(preferenceManager.getLanguageCode(), languageCodes.getString(i))) {
                languageText.setText(languageNames.getString(i));
                break;
            }
        }
        // Both TypedArrays are released here, whichever pair was loaded, as TypedArray requires
        // recycle after use.
        languageCodes.recycle();
        languageNames.recycle();
    }

    public void openAddEmail() {
        Intent i = new Intent(SettingActivity.this, AddEmailActivity.class);
        startActivity(i);
        // Slides the new screen in from the right; onBackPressed uses the reverse pair when
        // leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        // The map dialog stays up while location is off and is dismissed once it is turned back
        // on.
        if (isEnabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response1, int typeResponse) {
        // Only replies tagged 59, the address delete, are handled; every other request code is
        // ignored.
        if (typeResponse == 59) {
            AppLogger.logDebug("DELETE_ADDRESS", response1);
            handleDeleteAddressResponse(response1);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right slide after the activity finishes, mirroring the forward slide
        // used when opening screens from here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case stores the switch's new state in its own preference, so a switch change takes
        // effect without a save button.
        switch (buttonView.getId()) {
            case R.id.switchDriverArrivedSound:
                if (isChecked) {
                    preferenceManager.setDriverArrivedSound(true);
                } else {
                    preferenceManager.setDriverArrivedSound(false);
                }
                break;
            case R.id.switchPushNotificationSound:
                if (isChecked) {
                    preferenceManager.setPushNotificationSound(true);
                } else {
                    preferenceManager.setPushNotificationSound(false);
                }
                break;
            case R.id.switchTripStatusSound:
                if (isChecked) {
                    preferenceManager.setTripStatusSound(true);
                } else {
                    preferenceManager.setTripStatusSound(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The language row and its label both open the picker, and the email row, text and icon
        // all open the email screen, so a tap anywhere on those rows works.
        switch (v.getId()) {
            case R.id.llSettingHome:
                showAddressDialog(true);
                break;
            case R.id.llSettingWork:
                showAddressDialog(false);
                break;
            // The delete labels are only made visible when a slot holds an address, via
            // refreshAddressViews or onAddressSaved, so this tap always targets a filled slot.
            case R.id.tvDeleteHome:

                deleteAddress(true);
                break;
            case R.id.tvDeleteWork:
                deleteAddress(false);
                break;
            case R.id.ChangeLanguageRaw:
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            case R.id.llSetUpEmail:
            case R.id.tvSetUpEmail:
            case R.id.ivSetUpEmail:
                openAddEmail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_settings));
        tripStatusSoundSwitch = (SwitchCompat) findViewById(R.id.switchTripStatusSound);
        driverArrivedSoundSwitch = (SwitchCompat) findViewById(R.id.switchDriverArrivedSound);
        pushNotificationSoundSwitch = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        homeLayout = (LinearLayout) findViewById(R.id.llHome);
        workLayout = (LinearLayout) findViewById(R.id.llWork);
        settingHomeLayout = (LinearLayout) findViewById(R.id.llSettingHome);
        settingWorkLayout = (LinearLayout) findViewById(R.id.llSettingWork);
        deleteHomeText = (MyFontTextView) findViewById(R.id.tvDeleteHome);
        deleteWorkText = (MyFontTextView) findViewById(R.id.tvDeleteWork);
        settingHomeText = (MyFontTextView) findViewById(R.id.tvSettingHome);
        settingWorkText = (MyFontTextView) findViewById(R.id.tvSettingWork);
        setUpEmailText = (MyAppTitleFontTextView) findViewById(R.id.tvSetUpEmail);
        setUpEmailIcon = (ImageView) findViewById(R.id.ivSetUpEmail);

        setUpEmailLayout = (LinearLayout) findViewById(R.id.llSetUpEmail);
        setUpEmailLayout.setOnClickListener(this);
        setUpEmailIcon.setOnClickListener(this);
        setUpEmailText.setOnClickListener(this);

        // Listeners are attached before setChecked below, so loading stored values can fire
        // onCheckedChanged, which writes the same value straight back.
        pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
        driverArrivedSoundSwitch.setOnCheckedChangeListener(this);
        tripStatusSoundSwitch.setOnCheckedChangeListener(this);
        settingWorkLayout.setOnClickListener(this);
        settingHomeLayout.setOnClickListener(this);
        deleteHomeText.setOnClickListener(this);
        deleteWorkText.setOnClickListener(this);
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        changeLanguageLayout = (LinearLayout) findViewById(R.id.ChangeLanguageRaw);
        languageText = (MyFontTextView) findViewById(R.id.tvLanguage);
        languageText.setOnClickListener(this);
        changeLanguageLayout.setOnClickListener(this);
        // Must run after languageText is looked up, since it writes the current language name into
        // it.
        showCurrentLanguage();
        tripStatusSoundSwitch.setChecked(preferenceManager.isTripStatusSoundOn());
        driverArrivedSoundSwitch.setChecked(preferenceManager.isDriverArrivedSoundOn());
        pushNotificationSoundSwitch.setChecked(preferenceManager.isPushNotificationSoundOn());
        versionText.setText(getAppVersionName());
        // Runs after the address text and delete views are found, which it needs to set text and
        // visibility.
        refreshAddressViews();
        homeLayout.setVisibility(View.VISIBLE);
        workLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are registered again each time the activity comes to the front.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }
}
