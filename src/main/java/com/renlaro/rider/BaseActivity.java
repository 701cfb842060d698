/*
 * Base class for the app's screens. onCreate binds shared singletons (preferences, response
 * parser, driver, location and app state stores) and an ApiInterface built from the shared
 * Retrofit client, then applies the status bar colour and the font-scale cap; attachBaseContext
 * applies the saved language before any of that runs. The toolbar helpers read fields that
 * setupToolbar fills, so a subclass must call setupToolbar after setting a layout that contains
 * those views. Most dialogs are kept in a field, are not shown twice while visible, and are
 * cleared by a matching dismiss method. Logout sends request id 8, and onResponse2 handles its
 * reply by clearing the session and restarting at MainActivity.
 */
package com.renlaro.rider;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.map.MapFragment;
import state.AppState;
import app.network2.ApiRequest2;
import app.network2.ResponseParser;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import util.LocaleHelper;
import app.util.LocationHelper;

import app.network.RetrofitClient;

import com.renlaro.rider.components.InvoiceDetailDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.SettingsPromptDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.TwoButtonDialog;
import com.renlaro.rider.components.ConfirmDialog4;
import com.renlaro.rider.ebirr.EbirrActivity;
import com.renlaro.rider.mart.DegdegActivity;
import com.renlaro.rider.mart.HomeActivity;
import com.renlaro.rider.mart.StoresActivity;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import listener.ResponseListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

import data.DriverInfo;
import location.LocationStore;

import androidx.core.content.res.ResourcesCompat;

/**
 * View.OnClickListener.onClick is not implemented here, so a concrete subclass must supply it,
 * together with onNavigationIconClicked.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ConnectivityReceiver.ConnectivityListener, AdminApprovedReceiver.AdminApprovedListener {
    /**
     * getClass() returns the runtime subclass, so this tag names the concrete screen; the field
     * initializer runs during construction, before the framework calls attachBaseContext, which
     * logs under it.
     */
    public String className = getClass().getSimpleName();
    /**
     * Null until setupToolbar or hideToolbar looks it up; showToolbar, setTransparentStatusBar,
     * setToolbarAlpha and setDefaultToolbarColor dereference it without checking.
     */
    public Toolbar appToolbar;
    /**
     * These three search views are looked up in setupToolbar; they are null if the toolbar layout
     * lacks the matching ids.
     */
    public LinearLayout searchLayout;
    public MyFontEdittextView searchInput;
    public ImageView clearSearchIcon;
    Location lastLocation = null;
    /**
     * Built per activity in onCreate; showMapDialog uses it to run the location settings check.
     */
    public LocationHelper apiRequester;
    private MyFontTextView toolbarTitle;
    protected ActionBar actionBar;
    public MyFontButton toolbarButton;
    public ImageView toolbarIcon;
    /**
     * Shared ResponseParser instance, which each activity's onCreate passes to init along with
     * itself; parseContent points to the same object.
     */
    public ResponseParser apiClient;
    public AppPreferences preferenceManager;
    /** The same preference store and parser under the names the map fragments use. */
    public AppPreferences preferenceHelper, appPreferences, userPreferences;
    public ResponseParser parseContent;
    public DriverInfo cacheManager;
    public LocationStore localCache;
    public AppState localStore;
    public ApiInterface apiService;
    /**
     * Each dialog field holds the dialog currently on screen, so its show method can return early
     * rather than stack a second copy; the dismiss methods set the field back to null.
     */
    private InvoiceDetailDialog invoiceDetailDialog;
    private ConfirmDialog4 mapPromptDialog;
    private TwoButtonDialog internetDialog;
    /**
     * Shared by the location and notification permission dialogs, so only one of the two can be
     * visible at a time.
     */
    private TwoButtonDialog permissionDialog;
    private TwoButtonDialog genericDialog;
    private SettingsPromptDialog settingsDialog;
    public ConfirmDialog exitDialog;

    /**
     * The status bar colour only takes effect when the window draws system bar backgrounds and is
     * not translucent, so both flags are changed before the colour is set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int statusBarColor) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Order matters here: super.onCreate runs first so the window and resources are ready, and
     * preferenceManager must be assigned before the alias fields copy it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar_green, null));
        apiRequester = new LocationHelper(this);
        apiClient = ResponseParser.getInstance();
        apiClient.init(this);
        cacheManager = DriverInfo.getInstance();
        localCache = LocationStore.getInstance();
        preferenceManager = AppPreferences.getInstance(this);
        // A chained assignment, so all three alias fields refer to the same AppPreferences object
        // as preferenceManager.
        preferenceHelper = appPreferences = userPreferences = preferenceManager;
        parseContent = apiClient;
        fixFontScale(getResources().getConfiguration());
        // A new ApiInterface proxy is created for each activity from the shared Retrofit instance
        // and is available to subclasses as apiService.
        apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        localStore = AppState.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showToolbar() {
        appToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Invoked by the toolbar navigation (back arrow) listener that setupToolbar installs.
     */
    public abstract void onNavigationIconClicked();

    /**
     * This runs before onCreate, so preferenceManager is still null; the store is read through
     * newBase instead, and the wrapped context makes resources resolve in the saved language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        AppLogger.log(className, AppPreferences.getInstance(newBase).getLanguage());
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppPreferences.getInstance(newBase).getLanguage()));
    }

    /**
     * Returns null when the package manager cannot find this package, so callers must handle a
     * null version name.
     */
    protected String getAppVersionName() {
        try {
            PackageManager pm = getPackageManager();
            return pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            AppLogger.logException(BaseActivity.class.getName(), ex);
        }
        return null;
    }

    /**
     * Reads the platform's per-device ANDROID_ID from secure settings and logs it under the
     * "deviceID" tag before returning it.
     */
    public String getAndroidId() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppLogger.log("deviceID", deviceId);
        return deviceId;
    }

    /**
     * Only task 8, the id logout() sends, is handled. Other ids, such as 40 from
     * fetchSettingDetails, are ignored here. A null or empty body returns at once (after dismissing
     * the progress view for task 8), and a missing "success", "message" or "error_code" key throws
     * JSONException, which is logged and the progress view dismissed.
     */
    @Override
    public void onResponse2(String jsonString, int task) {
        if (TextUtils.isEmpty(jsonString)) {
            if (task == 8) AppUtils.dismissProgressDialog();
            return;
        }
        if (task == 8) {
            AppLogger.log("LOG_OUT", jsonString);
            try {
                JSONObject response = new JSONObject(jsonString);
                if (response.getBoolean("success")) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showMessageCodeStringToast(response.getString("message"), BaseActivity.this);
                    // On success, the user id and token are cleared and the map type is reset to
                    // "FMAP", so the next launch starts without a session.
                    preferenceManager.setUserId(null);
                    preferenceManager.setSessionToken(null);
                    preferenceManager.setMapType("FMAP");
                    // finishAffinity closes this activity and the ones beneath it in the task;
                    // openMainActivity then starts MainActivity, so back navigation cannot return
                    // to signed-in screens.
                    finishAffinity();
                    openMainActivity();
                } else {
                    AppUtils.dismissProgressDialog();
                    // On failure, the session is left as it is and only a toast built from the
                    // error_code value is shown.
                    AppUtils.showErrorCodeStringToast(response.getString("error_code"), this);
                }
            } catch (JSONException e) {
                AppLogger.logException("MainDrawerActivity", e);
                AppUtils.dismissProgressDialog();
            }
        }
    }

    /**
     * Builds a mailto URI from the stored admin address with a fixed subject and body, and
     * restricts the intent to one mail package. When resolveActivity finds no handler, a toast is
     * shown instead of letting startActivity throw ActivityNotFoundException.
     */
    public void emailAdmin() {
        Uri uri = Uri.parse("mailto:" + preferenceManager.getAdminEmail() + "?subject=Request to Admin &body=Hello sir");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setPackage("com.google.android.gm");
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        } else
            AppUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so the
     * result depends on the current state.
     */
    public void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Looks up appToolbar itself, so it works even when setupToolbar was never called; showToolbar
     * can rely on the field only after this call or setupToolbar.
     */
    public void hideToolbar() {
        appToolbar = findViewById(R.id.appToolbar);
        appToolbar.setVisibility(View.GONE);
    }

    /**
     * Requires setupToolbar to have run first, because toolbarButton is assigned only there.
     */
    public void hideToolbarButton() {
        toolbarButton.setVisibility(View.GONE);
    }

    public void hideToolbarIcon() {
        toolbarIcon.setVisibility(View.GONE);
    }

    /**
     * Call this after setContentView with a layout that has R.id.appToolbar and the title, icon
     * and button ids inside it. The action bar title is turned off so that tvToolbarTitle shows
     * the title set by setToolbarTitle, and the back arrow replaces the default up icon.
     */
    protected void setupToolbar() {
        appToolbar = findViewById(R.id.appToolbar);
        toolbarTitle = appToolbar.findViewById(R.id.tvToolbarTitle);
        toolbarIcon = appToolbar.findViewById(R.id.ivToolbarIcon);
        toolbarButton = appToolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(appToolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        appToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // Resets the background to fully opaque (255) each time setup runs; setToolbarAlpha can
        // lower it later.
        appToolbar.getBackground().setAlpha(255);
        appToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationIconClicked();
            }
        });
         searchLayout = appToolbar.findViewById(R.id.llSearch);
         searchInput = appToolbar.findViewById(R.id.searchView);
         clearSearchIcon = appToolbar.findViewById(R.id.ivClear);

    }

    /**
     * The body carries user_id and token, and request id 8 makes the listener's onResponse2 treat
     * the reply as a logout. Passing this activity as the listener routes the reply to the handler
     * above, which dismisses the progress view shown on the next line.
     */
    public void logout(ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
        } catch (JSONException e) {
            AppLogger.logException("MainDrawerActivity", e);
        }
        new ApiRequest2(this, "https://backend.example/logout", jsonObject, 8, responseListener, "POST");
        AppUtils.showProgressView(this, getResources().getString(R.string.msg_waiting_for_log_out), false, null);
    }

    /**
     * Does nothing unless the location dialog flag in preferences is set, and returns early while
     * a previous copy is still showing.
     */
    public void showMapDialog() {
        if (preferenceManager.isLocationDialogEnabled()) {
            AppLogger.log("Dialog", "Open");
            if (mapPromptDialog != null && mapPromptDialog.isShowing())
                return;
            mapPromptDialog = new ConfirmDialog4(this) {
                @Override
                public void onYesClicked() {
                    // Request code 32 identifies the settings check; both callbacks passed here
                    // are empty.
                    apiRequester.checkLocationSettings(BaseActivity.this, 32, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {

                        }
                    }, new LocationHelper.Callback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                }

                @Override
                public void cancel() {
                    // Turns off the map's my-location layer only when no trip is stored, then
                    // clears the flag so the prompt stops appearing. If the MapFragment lookup or
                    // cast throws, the RuntimeException is swallowed and the flag is left set.
                    try {
                        dismissMapDialog();
                        if (preferenceManager.getTripId() == null) {
                            ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).setMyLocationEnabled(false);
                        }

                        preferenceManager.setLocationDialogEnabled(false);
                    } catch (RuntimeException e) {
                    }
                }


            };
            // Skipping show() while the activity is finishing avoids attaching a dialog to a
            // window that is going away.
            if (!isFinishing())
                mapPromptDialog.show();
        }
    }

    /**
     * Yes opens the system settings screen and leaves the dialog open; cancel ends every activity
     * in the task before dismissing it.
     */
    public void showSettingsDialog() {
        AppLogger.log("Dialog", "Open");
        if (settingsDialog != null && settingsDialog.isShowing())
            return;
        settingsDialog = new SettingsPromptDialog(this) {
            @Override
            public void onYesClicked() {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void cancel() {
                finishAffinity();
                dismissSettingsDialog();
            }
        };
        if (!isFinishing())
            settingsDialog.show();
    }

    /**
     * Unlike the other dialogs, this one has no check for a copy already on screen, so each call
     * builds a new dialog. Yes closes the given activity's task, not necessarily this one's.
     */
    protected void showExitDialog(final Activity activity) {
        exitDialog = new ConfirmDialog(this, getString(R.string.text_exit_caps),
                getString(R.string.msg_are_you_sure), getString(R.string.text_yes),
                getString(R.string.text_no), false) {
            @Override
            public void onYesClicked() {
                exitDialog.dismiss();
                activity.finishAffinity();
            }

            @Override
            public void onNoClicked() {
                exitDialog.dismiss();
            }
        };
        if (!isFinishing())
            exitDialog.show();
    }

    /**
     * The TwoButtonDialog arguments are message, then the negative label, then the positive label.
     * Yes opens settings without dismissing, so the dialog is still there on return; no dismisses
     * it and closes the task.
     */
    protected void showNoInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing())
            return;
        internetDialog = new TwoButtonDialog(this, getString(R.string.msg_internet_enable),
                getString(R.string.text_no), getString(R.string.text_yes)) {
            @Override
            public void onYesClicked() {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void onNoClicked() {
                dismissInternetDialog();
                finishAffinity();
            }
        };
        if (!isFinishing())
            internetDialog.show();
    }

    /**
     * Builds the dialog on the given context rather than this activity, and both a tap on the main
     * layout and a close request dismiss it.
     */
    public void showInvoiceDetailDialog(Context context, boolean cancelable) {
        invoiceDetailDialog = new InvoiceDetailDialog(context, cancelable) {
            @Override
            public void onMainLayoutClick() {
                dismiss();

            }

            @Override
            public void onCloseRequested() {
                dismiss();
            }
        };

        invoiceDetailDialog.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the CALL_PHONE permission is
     * not needed; dialPhone below does the same.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri phoneUri = Uri.parse("tel:" + phone);
        intent.setData(phoneUri);
        startActivity(intent);
    }

    /**
     * Request id 40 is ignored by this class's onResponse2, so the listener passed in must handle
     * the settings reply itself. The "type" value is fixed at 1.
     */
    protected void fetchSettingDetails(ResponseListener responseListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("type", 1);
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(BaseActivity.this, "https://backend.example/getsettingdetailuser", jsonObject, 40,
                    responseListener, "POST");
        } catch (JSONException e) {
            AppLogger.logException("getSettingDetailFromWeb", e);
        }
    }

    public void showLocationPermissionDialog(final Context context) {
        if (permissionDialog != null && permissionDialog.isShowing())
            return;
        permissionDialog = new TwoButtonDialog(this,
                getResources().getString(R.string.msg_reason_for_permission_location),
                getResources().getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onYesClicked() {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                dismissLocationDialog();
            }

            @Override
            public void onNoClicked() {
                dismissLocationDialog();
                finishAffinity();
            }
        };
        if (!isFinishing())
            permissionDialog.show();
    }

    public void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri phoneUri = Uri.parse("tel:" + phone);
        intent.setData(phoneUri);
        startActivity(intent);
    }

    /**
     * The package: URI for this app makes the settings app open this app's details page rather
     * than the general list.
     */
    protected Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * Shares permissionDialog with the location prompt, which is why dismissLocationDialog closes
     * it. The settings button returns through onActivityResult with requestCode; exit closes the
     * task.
     */
    public void showNotificationPermissionDialog(final int requestCode) {
        if (permissionDialog != null && permissionDialog.isShowing())
            return;
        permissionDialog = new TwoButtonDialog(this,
                getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {
            @Override
            public void onYesClicked() {
                dismissLocationDialog();
                startActivityForResult(createAppSettingsIntent(), requestCode);
            }

            @Override
            public void onNoClicked() {
                dismissLocationDialog();
                finishAffinity();
            }
        };
        if (!isFinishing())
            permissionDialog.show();
    }

    /**
     * CLEAR_TOP with NEW_TASK reuses an existing points screen in the task; the extra tells it
     * that it was opened from the drawer.
     */
    protected void openPointsDisplayFromDrawer() {
        Intent intent = new Intent(this, PointsDisplayActivtiy.class).putExtra("is_click_inside_drawer", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * getIdentifier returns 0 when the platform has no "status_bar_height" dimen, so the method
     * returns 0 in that case.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same target and flags as the drawer variant, but without the drawer extra and with the
     * reverse (left-in) slide.
     */
    protected void openPointsDisplayTop() {
        Intent intent = new Intent(this, PointsDisplayActivtiy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Does not finish anything by itself; it only makes a later tap on the view close this
     * activity with the backward slide.
     */
    public void Go_last_page(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.this.finish();
                BaseActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
    }

    public void openTripBookingDetail() {
        Intent intent = new Intent(this, TripBookingDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The text gets a leading newline, the app name goes in as the subject, and the chooser lets
     * the user pick the receiving app each time.
     */
    protected void shareText(String text) {
        getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "\n" + text);
        startActivity(Intent.createChooser(intent, getString(R.string.text_choose)));
    }

    /**
     * point is parsed with Integer.parseInt, so it must be a plain decimal integer: "120" passes
     * 120, while "12.5" or null throws NumberFormatException before anything starts.
     */
    protected void openExchangePointsToCash(String point, int coverage) {
        Intent intent = new Intent(this, ExchangePointsToCashActivity.class);
        intent.putExtra("point", Integer.parseInt(point));
        intent.putExtra("type", coverage);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openContactUs() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passes false for the drawer extra, the opposite of openPointsDisplayFromDrawer.
     */
    public void openEbirr() {
        Intent intent = new Intent(this, EbirrActivity.class);
        intent.putExtra("is_click_inside_drawer", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openEditProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The coverage string is forwarded under the "from" key; CLEAR_TOP without NEW_TASK brings
     * back an existing stores screen in this task.
     */
    public void openStores(String coverage) {
        Intent intent = new Intent(this, StoresActivity.class);
        intent.putExtra("from",coverage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Used after a successful logout; NEW_TASK together with CLEAR_TOP lets it start even after
     * finishAffinity has run.
     */
    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Stores approval status 0 before showing the alert; switchToDrawer stores 1 when approval
     * comes through.
     */
    public void showAdminAlertAfterReset() {
        preferenceManager.setApprovalStatus(0);
        showAdminAlertDialog();
    }

    /**
     * The listener is a static field on the receiver class, so only one listener is registered
     * app-wide and each call replaces the previous one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener receiver) {
        ConnectivityReceiver.listener = receiver;
    }

    /**
     * Opens the drawer screen with CLEAR_TOP and NEW_TASK, so screens above an existing drawer are
     * cleared.
     */
    protected void openMainDrawer() {

        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openHome() {

        Intent intent = new Intent(this, HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openPointsDisplay() {

        Intent intent = new Intent(this, PointsDisplayActivtiy.class);

        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Unlike openMainActivity it sets no flags, so a new MainActivity is stacked on top of the
     * current screen.
     */
    protected void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openTerms(Boolean value) {
        Intent intent = new Intent(this, TermsActivity.class);
        intent.putExtra("terms", value);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The field is cleared only when the dialog was visible; showMapDialog checks isShowing, so a
     * stale hidden instance does not block a new one.
     */
    protected void dismissMapDialog() {
        if (mapPromptDialog != null && mapPromptDialog.isShowing()) {
            mapPromptDialog.dismiss();
            mapPromptDialog = null;
        }

    }

    /**
     * Stores approval status 1, closes the under-review alert, then opens the drawer.
     */
    public void switchToDrawer() {
        preferenceManager.setApprovalStatus(1);
        dismissAdminAlertDialog();
        openMainDrawer();
    }

    protected void dismissSettingsDialog() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
            settingsDialog = null;
        }

    }

    protected void openShakeHistory() {
        Intent intent = new Intent(this, ShakeHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The layout flags let content extend under the status bar, so the toolbar is padded down by
     * the status bar height to keep its views visible. The background flag set in onCreate stays
     * on, which lets the transparent colour apply.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setTransparentStatusBar() {
        Window window = getWindow();
        appToolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void openDegdeg() {
        Intent intent = new Intent(this, DegdegActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * The screen_from argument is stored under "type" and pic under "picture"; the other keys
     * match their parameter names.
     */
    public void openDriverArrivedScreen(String screen_from, String trip_id, String provider, String phone, String pic) {
        Intent intent = new Intent(this, MyDriverWasRudelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("type", screen_from);
        bundle.putString("trip_id", trip_id);
        bundle.putString("provider", provider);
        bundle.putString("phone", phone);
        bundle.putString("picture", pic);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openGoalsTerms() {
        Intent intent = new Intent(this, GoalsTermsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openAppStoreListing() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Despite its name, this replaces whatever is in contain_frame. The four animation ids are the
     * enter, exit, pop-enter and pop-exit animations. The commit runs synchronously, allows state
     * loss, and any exception is logged instead of thrown.
     */
    public void addFragment(Fragment frg, boolean addToBackstack, boolean animation, String TAG) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(TAG);
        }
        fragmentTransaction.replace(R.id.contain_frame, frg, TAG);
        try {
            fragmentTransaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException("addFragmetnt", e);
        }
    }

    /**
     * Public so other code can check or dismiss it; it is only set through showAdminAlertDialog.
     */
    public ConfirmDialog adminAlertDialog;

    /**
     * Email leaves the alert open; logout closes it and calls logout with this activity, so the
     * id-8 reply is handled by onResponse2 here. It is shown without the isFinishing check the
     * other dialogs use.
     */
    public void showAdminAlertDialog() {
        if (adminAlertDialog != null && adminAlertDialog.isShowing())
            return;
        adminAlertDialog = new ConfirmDialog(this, getString(R.string.text_admin_alert),
                getString(R.string.msg_under_review),
                getString(R.string.text_email),
                getString(R.string.text_logout), false) {
            @Override
            public void onYesClicked() {
                emailAdmin();
            }

            @Override
            public void onNoClicked() {
                dismissAdminAlertDialog();
                logout(BaseActivity.this);
            }
        };
        adminAlertDialog.show();
    }

    /**
     * Same setup as addFragment, but commitAllowingStateLoss only schedules the transaction, so
     * the fragment is not yet attached when this returns.
     */
    public void replaceFragment(Fragment frg, boolean addToBackstack, boolean animation, String TAG) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(TAG);
        }
        fragmentTransaction.replace(R.id.contain_frame, frg, TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts the splash screen with no flags and no transition animation.
     */
    public void openSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
    }

    // Caps the system font scale at 1.0 so layouts are not enlarged.
    public void fixFontScale(Configuration configuration) {
        // Scales of 1.0 or less are left alone. With fontScale 1.3 and density 2.0, for example,
        // the scale becomes 1.0 and scaledDensity becomes 2.0 instead of 2.6, so sp text is sized
        // like dp.
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Same target as openPointsDisplay, but without the slide animation.
     */
    public void startPointsDisplay() {
        Intent intent = new Intent(this, PointsDisplayActivtiy.class);
        startActivity(intent);
    }

    /**
     * Requires appToolbar to be set by setupToolbar or hideToolbar.
     */
    public void setDefaultToolbarColor() {
        appToolbar.setBackgroundColor(getResources().getColor(R.color.bg_col));
    }

    /**
     * Static like the connectivity listener, so a later registration replaces this one.
     */
    public void setAdminApprovedListener(AdminApprovedReceiver.AdminApprovedListener receiver) {
        AdminApprovedReceiver.listener = receiver;
    }

    /**
     * The keyboard is requested only when the view actually takes focus; otherwise nothing
     * happens.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Acts on the same permissionDialog field as dismissLocationDialog, so either one closes
     * whichever permission prompt is showing.
     */
    public void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    protected void dismissGenericDialog() {
        if (genericDialog != null && genericDialog.isShowing()) {
            genericDialog.dismiss();
            genericDialog = null;
        }
    }

    /**
     * Hides both the button and the icon, so setToolbarButton or setToolbarIcon must be called
     * after this to show either one.
     */
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
        toolbarButton.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.GONE);
    }

    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            internetDialog = null;
        }
    }

    /**
     * alpha runs from 0 (transparent) to 255 (opaque) and changes only the background drawable,
     * not the title or the icons.
     */
    public void setToolbarAlpha(int alpha) {
        appToolbar.getBackground().setAlpha(alpha);
    }

    public void dismissLocationDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The button and the icon share the toolbar slot, so showing the button hides the icon;
     * setToolbarIcon does the reverse.
     */
    public void setToolbarButton(String title, View.OnClickListener saveLister) {
        toolbarIcon.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(saveLister);
        toolbarButton.setText(title);
        toolbarButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_rect_shape_no_discount, null));
    }

    public void dismissAdminAlertDialog() {
        if (adminAlertDialog != null && adminAlertDialog.isShowing()) {
            adminAlertDialog.dismiss();
            adminAlertDialog = null;
        }
    }

    /**
     * Hides the text button first so only the icon is visible; the listener replaces any earlier
     * one on the icon.
     */
    public void setToolbarIcon(Drawable icon, View.OnClickListener clickListener) {
        toolbarButton.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.VISIBLE);
        toolbarIcon.setImageDrawable(icon);
        toolbarIcon.setOnClickListener(clickListener);
    }

    /** Opens phone sign-in / registration, the first screen when no session is stored. */
    public void openRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens this app's page in the system settings, where permissions are granted by hand. Coming
     * back reports to onActivityResult with requestCode.
     */
    protected void openPermissionSettings(int requestCode) {
        startActivityForResult(createAppSettingsIntent(), requestCode);
    }
}
