/*
 * Decides where the app goes after launch. It waits for internet, then sends a user without a
 * session token to registration, or loads server settings, offers an update when the server's
 * version is newer, and opens the main screen or first asks for a name. While the activity is
 * started it listens for connectivity and location-provider broadcasts and runs a 3-second
 * scheduler. The scheduler re-registers with the shared LocationTracker through a main-thread
 * Handler, and the latest fix is kept in the static lastLocation4. Network replies arrive in
 * onResponse2 keyed by request code: 40 for settings and 12 for the profile update.
 */
package com.renlaro.rider;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.network2.FormRequest;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.BlurTransformation;
import app.util.LocationHelper;

import com.renlaro.rider.components.AddUserNameDialog;
import com.renlaro.rider.components.UpdateDialog;
import com.feres.user.R;
import com.google.android.material.snackbar.Snackbar;

import helper.PermissionHelper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import connectivity.ConnectivityListener;
import connectivity.LocationTracker;

public class SplashScreenActivity extends BaseActivity implements ConnectivityListener, LocationHelper.LocationConnectionListener {
    /**
     * True between startInternetCheck and stopInternetCheck. Prevents a second scheduler from
     * starting and skips shutdown when none exists.
     */
    private boolean schedulerRunning;
    private boolean snackbarShown;
    /**
     * The no-internet snackbar currently shown, kept so a later call with false can dismiss it;
     * null when none is shown.
     */
    private Snackbar noInternetSnackbar;
    private ScheduledExecutorService scheduler;
    /**
     * Latest location, shared statically. Set by onLocationChanged and onConnected, cleared in
     * onStop.
     */
    public static Location lastLocation4;
    private BlurTransformation locationFilter;
    public LocationTracker locationTracker;
    public LocationHelper locationClient;
    /**
     * Only ever set to true, by onInternetChanged; never reset here.
     */
    public boolean internetConnected;
    /**
     * Set in onCreate from the current location setting and passed on to handleConnectionState.
     */
    public boolean locationEnabled;
    private AddUserNameDialog detailsDialog;
    RelativeLayout rootLayout;
    Handler handler;
    public ConnectivityReceiver connectivityReceiver;
    private PermissionHelper permissionHelper;

    private ImageView splashImage;
    /**
     * Marks that a settings response has been taken; handleSettingsResponse sets and clears it.
     */
    private boolean settingsLoaded = false;

    private void registerLocationListeners() {
        // Removing before adding stops the periodic re-registration from adding this activity to
        // the tracker twice.
        locationTracker.removeListener(this);
        locationTracker.addListener(this);
    }

    private void handleConnectionState(boolean isLocationEnabled, boolean isInternetEnabled) {
        // Without internet only the snackbar is shown; everything below waits for a later
        // onInternetChanged(true).
        if (!isInternetEnabled) {
            showNoInternetSnackbar(true);
        } else {
            locationClient.startLocationUpdates();
            dismissMapDialog();
            dismissSettingsDialog();
            showNoInternetSnackbar(false);
            // A stored session token means the user is logged in, so settings are fetched.
            // Otherwise registration opens and this screen finishes, so Back does not return to
            // it.
            if (!TextUtils.isEmpty(preferenceManager.getSessionToken()))
            {
                fetchSettingDetails(this);
            } else {
                AppLogger.log("MYREG", "1");
                openRegisterActivity();
                finish();
            }
        }
    }

    public void createHandler() {
        // The Handler is created on the thread that calls createHandler, the main thread from
        // onCreate, so scheduler messages are handled there and not on the executor thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                registerLocationListeners();
            }
        };
    }

    private void checkLocationPermission() {
        AppLogger.log("checkPermission", "checkPermission");
        // Either coarse or fine permission is enough to start updates; with neither, nothing is
        // requested here.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED) {
            AppLogger.log("checkPermission", "checkPermission2");
            locationClient.startLocationUpdates();
        }
    }

    // Compares the dotted version strings part by part
    private boolean isUpdateRequired(String newVersion) {
        // A larger new part returns true, an equal part moves on, and a smaller part stops with
        // false. Versions with a different number of parts always count as needing an update.
        // Example: "2.1.0" against "2.0.9" matches 2, then 1 > 0, so true; "2.0.9" against "2.1.0"
        // stops at 0 < 1, so false; "2.1" against "2.1.0" is true by length. A part that is not a
        // whole number throws NumberFormatException.
        boolean ret = false;
        String[] newV = newVersion.split("\\.");
        String[] currV = getAppVersionName().split("\\.");
        int len = newV.length;

        if (len == currV.length) {
            for (int i = 0; i < len; i++) {
                if (Double.valueOf(newV[i]) > Double.valueOf(currV[i])) {
                    ret = true;
                    break;
                } else if (Integer.valueOf(newV[i]).equals(Integer.valueOf(currV[i]))) {
                    ret = false;
                } else
                    break;
            }
        } else
            ret = true;
        return ret;
    }

    public void handleSettingsResponse(String response) {
        try {
            // This flag is set before parsing, so onResponse2 ignores every later settings
            // response unless this one fails to parse.
            settingsLoaded = true;
            JSONObject object = new JSONObject(response);
            // parseSettings decides success. On failure the server's error_code is shown as a
            // toast and the splash stays open.
            if (apiClient.parseSettings(response)) {
                // The getBoolean and getString calls used for the dialog throw JSONException when
                // their keys are missing, which lands in the catch and clears settingsLoaded.
                if (isUpdateRequired(object.optString("android_user_app_version_code")))
                    showUpdateDialog(object.getBoolean("android_user_app_force_update"),object.getString("android_user_app_version_code"), object.getString("android_user_app_version_message"));
                else {
                    proceedToNextScreen();
                }
            } else {
                AppUtils.showErrorCodeStringToast(object.getString("error_code"), this);
            }
        } catch (JSONException e) {
            // Clearing the flag lets the next settings response be processed after a parse error.
            settingsLoaded = false;
            AppLogger.logException(SplashScreenActivity.class.getName(), e);
        }
    }

    private void dismissDetailsDialog() {
        if(this.detailsDialog != null && this.detailsDialog.isShowing()) {
            this.detailsDialog.dismiss();
            this.detailsDialog = null;
        }
    }

    private void handleProfileUpdate(String response, int request) {
        // On success the details dialog closes, this screen finishes and the main screen opens. On
        // failure only the progress view is removed, so the dialog stays up for another try.
        if (apiClient.isSuccessful(response,request)) {
            AppUtils.dismissProgressDialog();
            dismissDetailsDialog();
            finish();
            openMainDrawer();
        } else {
            AppUtils.dismissProgressDialog();
        }
    }

    private void proceedToNextScreen() {
        // First and last name are joined and trimmed, so an empty last name still lets the first
        // name match the default name string.
        String userName = (preferenceManager.getFirstName() + " " + preferenceManager.getLastName()).trim();
        // A name equal to the default name string means the profile was never filled in, so a name
        // is asked for before leaving the splash.
        if(TextUtils.equals(userName, getString(R.string.feres_user))) {
            showDetailsDialog();
        } else {
            openMainDrawer();
            finish();
        }
    }

    private void handlePermissionResult(int[] grantResults) {
        // Only the first result is read; onRequestPermissionsResult has already checked that the
        // array is not empty.
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED: {
                locationClient.startLocationUpdates();
            }
            break;
            case PackageManager.PERMISSION_DENIED: {
                // permission denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationPermissionDialog(SplashScreenActivity.this);
                } else {
                    dismissLocationDialog();
                    showNotificationPermissionDialog(2);
                }
            }
        }
    }

    public void showNoInternetSnackbar(Boolean isShowSnackBar) {
        // A new snackbar is built on every call but is only shown and stored when needed. The
        // false branch dismisses the stored one, not this new one.
        Snackbar snackbar = Snackbar.make(rootLayout, Html.fromHtml("<font color=\"#009f35\"><b>" + "No internet connection" + "</b></font>"),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(Html.fromHtml("<font color=\"#09A34D\"><b>" + "Retry" + "</b></font>"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Retry only shows a short "Connecting..." notice. The actual rechecks
                        // come from the scheduler and connectivity callbacks.
                        Snackbar snackbar = Snackbar
                                .make(rootLayout, Html.fromHtml("<font color=\"#009f35\"><b>" + "Connecting..." + "</b></font>") , Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(ContextCompat.getColor(SplashScreenActivity.this, R.color.color_app_button));
                        snackbarView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        snackbar.show();
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int dismissHint) {
                                snackbarShown = false;
                            }
                        });
                    }
                });
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        // The font is loaded from assets again on every call.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sf-ui-display-semibold-58646eddcae92.otf"));
        snackbarView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        AppLogger.log("isSnackbarShown", String.valueOf(snackbarShown));
        // snackbarShown stops repeated "no internet" calls from stacking snackbars. It is reset
        // when the Retry "Connecting..." snackbar or the shown snackbar is dismissed.
        if (isShowSnackBar) {
            if (!snackbarShown) {
                snackbar.show();
                noInternetSnackbar = snackbar;
                snackbarShown = true;
            }
        } else if (noInternetSnackbar != null) {
            noInternetSnackbar.dismiss();
            noInternetSnackbar = null;
            snackbarShown = false;
        }
    }

    public void startInternetCheck() {
        if(!schedulerRunning) {
            // A new executor is created on each start, because one that has been shut down cannot
            // be reused.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run is immediate, then each run starts 3 seconds after the previous one
            // ends. The task only posts a message, so the work runs on the handler's thread.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message m = handler.obtainMessage();
                    handler.sendMessage(m);
                }
            }, 0, 3, TimeUnit.SECONDS);
            AppLogger.log("startInternetcheckScheduler", "yes");
            schedulerRunning = true;
        }
    }

    public void stopInternetCheck() {
        if(schedulerRunning) {
            AppLogger.log("stopInternetcheckScheduler", "yes");
            scheduler.shutdown();
            try {
                // Waits up to 60 seconds for a graceful stop, then forces shutdown and waits up to
                // 60 more. The waits block the calling thread, which is onStop here.
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                        AppLogger.log("Internetcheckhandler", "Pool did not terminate");
                    }
                }
            } catch (InterruptedException ex) {
                AppLogger.logException("Internetcheckhandler", ex);
                scheduler.shutdownNow();
                // Puts back the interrupt flag cleared by catching the exception, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
            // Cleared even if termination timed out, so the next onStart builds a new scheduler.
            schedulerRunning = false;
        }
    }

    private void showDetailsDialog() {
        detailsDialog = new AddUserNameDialog(SplashScreenActivity.this, getResources().getString(R.string.text_add_your_details), getResources().getString(R.string.text_add), getResources().getString(R.string.text_name)) {
            @Override
            public void onAddClicked(EditText fName, EditText email) {
                String message = null;
                // Checks run in order and stop at the first failure: empty name, a name equal to
                // the default name string, then a non-empty email that fails validation. An empty
                // email is allowed.
                if (TextUtils.isEmpty(fName.getText().toString())) {
                    message = getString(R.string.msg_enter_name);
                    Toast.makeText(SplashScreenActivity.this, message, Toast.LENGTH_SHORT).show();
                    fName.requestFocus();
                } else if (TextUtils.equals(fName.getText().toString(), getResources().getString(R.string.feres_user))) {
                    message = getString(R.string.msg_name_not_same_to_feres_user);
                    Toast.makeText(SplashScreenActivity.this, message, Toast.LENGTH_SHORT).show();
                    fName.requestFocus();
                }
                else if (!email.getText().toString().isEmpty() && !AppUtils.isValidEmail(email.getText().toString())) {
                    message = getString(R.string.msg_enter_valid_email);
                    Toast.makeText(SplashScreenActivity.this, message, Toast.LENGTH_SHORT).show();
                    email.requestFocus();
                }
                // Only a form with no error message sends the update; the dialog stays open until
                // the response succeeds.
                if (message == null) {
                    updateProfile(fName.getText().toString(), email.getText().toString());
                }
            }
        };
        if(!isFinishing()) {
            detailsDialog.show();
        }
    }

    private void showUpdateDialog(final boolean isForceUpdate, final String version, final String updateMessage) {
        // The title text is " v" + version + " ?", e.g. version "2.1.0" shows " v2.1.0 ?".
        Dialog dialog = new UpdateDialog(this, " v" + version +" ?", updateMessage) {
            @Override
            public void onCloseClicked() {
                this.dismiss();
                // Closing a forced update finishes this activity's task stack; closing an optional
                // one carries on as if no update existed.
                if (isForceUpdate) {
                    finishAffinity();
                } else {
                    proceedToNextScreen();
                }
            }

            @Override
            public void onUpdateClicked() {
                String appPackageName = getPackageName();
                try {
                    // Tries the store app first and falls back to the store web page when no
                    // activity handles the market URI; either way the app then closes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                this.dismiss();
                finishAffinity();
            }
        };

        if(!isFinishing()) {
            dialog.show();
            // The update-check flag is cleared only when the dialog is actually shown.
            AppConfig.checkForUpdate = false;
        }
    }

    private void updateProfile(String name, String email) {
        HashMap<String, String> updateProfileData = new HashMap<>();
        try {
            updateProfileData.put("first_name",name);
            // Only first_name carries the entered name; last_name and pictureData are sent empty.
            updateProfileData.put("last_name","");
            updateProfileData.put("email", email);
            updateProfileData.put("phone",preferenceManager.getPhone());
            updateProfileData.put("user_id",preferenceManager.getUserId());
            updateProfileData.put("pictureData", "");
            updateProfileData.put("country_phone_code", preferenceManager.getCountryPhoneCode());
            updateProfileData.put("token",preferenceManager.getSessionToken());

            // Request code 12 routes the reply through onResponse2 to handleProfileUpdate.
            new FormRequest(this,"https://backend.example/userupdate",
                    updateProfileData,12,this,null);
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        } catch (Exception e) {
            AppLogger.logException("ProfileActivity",e);
        }

    }

    @Override
    public void onNavigationIconClicked() {

    }

    @Override
    public void onLocationStateChanged(boolean enable) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        rootLayout = (RelativeLayout) findViewById(R.id.llsplash);
        splashImage = (ImageView) findViewById(R.id.ivSplash);
        // The alternate splash image is used only when AppUtils.isSupported returns true;
        // otherwise the layout's own image stays.
        if (AppUtils.isSupported()) {
            splashImage.setImageResource(R.drawable.eber_sp_feres);
        }
        permissionHelper = new PermissionHelper(this);
        createHandler();

        locationTracker = LocationTracker.getInstance();
        locationClient = new LocationHelper(this);
        locationClient.setLocationListener(this);
        locationFilter = new BlurTransformation(25.0F);

        connectivityReceiver = new ConnectivityReceiver();
        preferenceManager.setSelectedPosition(-1);
        // No stored device token marks this as a first run.
        if (preferenceManager.getDeviceToken() == null)
            preferenceManager.setFirstTime(true);
        else {
            preferenceManager.setFirstTime(false);
        }
        // locationEnabled only becomes true here; if location is off it keeps its default of
        // false.
        if (AppUtils.isLocationEnabled(SplashScreenActivity.this))
            locationEnabled = true;
        preferenceManager.setCurrentScreen("SPLASH");
        preferenceManager.setMapMode("FMAP");
        preferenceManager.setSplashShown(true);
        preferenceManager.setRequestPending(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationTracker.removeListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation4 = location;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // Results with code 2 are handled as the location permission answer.
                case 2: {
                    AppLogger.log("checkPermission", "checkPermission4");
                    handlePermissionResult(grantResults);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set again on each resume so callbacks reach this instance.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same receiver is registered for connectivity and location-provider broadcasts; the
        // single unregisterReceiver in onStop removes both registrations.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Starts the 3-second re-registration loop, which onStop stops.
        startInternetCheck();
        locationTracker.addListener(this);
        // Starts location updates right away when permission was already granted.
        checkLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        stopInternetCheck();
        locationTracker.removeListener(this);
        locationClient.stopLocationUpdates();
        // The static location is cleared so no fix from a stopped session stays behind.
        lastLocation4 = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                AppLogger.log("checkPermission", "checkPermission3");
                // Coming back from the screen opened with code 2 checks permission again and
                // starts updates if it is now granted.
                checkLocationPermission();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnected(Bundle bundle) {
        locationClient.startLocationUpdates();
        // Fills the shared location with the last known fix as soon as the client connects.
        lastLocation4 = locationClient.getLastLocation();
    }

    @Override
    public void onConnectionFailed(@NonNull com.google.android.gms.common.ConnectionResult connectionResult) {}


    @Override
    public void onResponse2(String response, int requestCode) {
        // Empty responses are ignored, and no progress view is dismissed.
        if (TextUtils.isEmpty(response)){
            return;
        }
        switch (requestCode) {
            case 40:
                AppLogger.log("GET_SETTING_DETAIL",response);
                // A settings reply shows the network is working, so the no-internet snackbar is
                // dismissed.
                showNoInternetSnackbar(false);
                if(!settingsLoaded) {
                    handleSettingsResponse(response);
                }
                break;
            case 12:
                AppLogger.log("UP_DATE_PROFILE",response);
                handleProfileUpdate(response, requestCode);
                break;

        }
    }

    @Override
    public void onConnectivityChanged(boolean enable) {

    }

    @Override
    public void onInternetChanged(boolean isInternetEnable) {
        if (isInternetEnable) {
            // internetConnected only ever becomes true, here.
            internetConnected = isInternetEnable;
            dismissSettingsDialog();
            // Each connected report runs handleConnectionState again, which may fetch settings
            // again; settingsLoaded keeps repeat replies from triggering navigation twice.
            handleConnectionState(locationEnabled, internetConnected);
            showNoInternetSnackbar(false);
        }
        else {
            showNoInternetSnackbar(true);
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
}
