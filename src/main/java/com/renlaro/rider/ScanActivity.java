/*
 * Scans a code with a ZXing scanner view and redeems the text as a promo voucher. onResume sets
 * this activity as the result handler and checks camera permission. The camera starts only once
 * permission is granted, and onPause stops it. A decoded result goes through handleResult to
 * redeemPromoVoucher, which posts under request code 791. onResponse2 passes the reply to
 * handleVoucherResponse, which marks the voucher scanned on success and shows the returned state
 * in a NotificationDialog. Closing that dialog moves on to the points display or the main map.
 * Request code 3000 is shared by the runtime permission request and the return from the app
 * settings screen.
 */
package com.renlaro.rider;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import com.renlaro.rider.components.ConfirmDialog3;
import com.renlaro.rider.components.NotificationDialog;
import com.feres.user.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.util.AppUtils;
import app.network2.ApiRequest2;

public class ScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView scannerView;
    /**
     * The permission dialog that leads to app settings. It is null when none is shown.
     */
    private ConfirmDialog3 permissionDialog3;
    /**
     * The dialog showing the voucher reply. It is reused while visible.
     */
    private NotificationDialog voucherDialog;


    /**
     * If permission is missing and the system asks for a rationale, a dialog leading to app
     * settings is shown. Otherwise the permission is requested. Once the permission is granted,
     * scannerView.startCamera() is called.
     */
    private void checkCameraPermission() {
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                showPermissionDialog(this, getResources().getString(R.string.text_camera_permission_msg),
                        getResources().getString(R.string.text_camera_permission), getString(R.string.text_app_setting), true);
            } else {
                // The answer arrives in onRequestPermissionsResult under code 3000.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3000);
            }
        } else {
            scannerView.startCamera();
        }
    }

    /**
     * Acts only while the voucher dialog is showing. When points are enabled it opens the points
     * display and finishes this screen. Otherwise it sets the next screen to FMAP and opens the
     * main drawer.
     */
    private void onVoucherDialogDismissed() {
        if(voucherDialog != null && voucherDialog.isShowing()) {
            voucherDialog.dismiss();
            voucherDialog = null;
            if(preferenceManager.isPointsEnabled()) {
                openPointsDisplay();
                finish();
            }
            else {
                preferenceManager.setNextScreen("FMAP");
                openMainDrawer();
            }
        }
    }


    private void handleVoucherResponse(String response) {
        // Dismissed before parsing, so a bad reply does not leave the progress view up.
        AppUtils.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                // This flag was reset to false in onCreate, so it reflects only scans made on this
                // screen.
                preferenceManager.setVoucherScanned(true);
            }
            // The state message is shown whether or not success is true. A reply without state
            // throws, and no dialog appears.
            showVoucherDialog(jsonObject.getString("state"));

        } catch (JSONException e) {
            // Like the other reply handlers here, a parse failure is only logged.
            AppLogger.logError("ScanActivity", e);
        }
    }


    /**
     * Shows the progress view and posts the scanned text. The reply is routed by request code 791.
     */
    private void redeemPromoVoucher(String scanMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());
            jsonObject.accumulate("promo_voucher_id", scanMsg);

            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest2(this, "https://api.rideapp.example/user_promo_voucher_scan", jsonObject, 791, this, "POST");
        } catch (JSONException e) {
            AppLogger.logError("PointsExchange", e);
        }
    }


    private void showVoucherDialog(String voucherMsg) {

        // A dialog that is already visible gets the new message instead of a second dialog being
        // stacked on it.
        if(voucherDialog != null && voucherDialog.isShowing()) {
            voucherDialog.setMessage(voucherMsg);
        }

        else {
            voucherDialog = new NotificationDialog(this, voucherMsg, getResources().getString(R.string.done_text)) {
                @Override
                public void onCloseClicked() {
                    onVoucherDialogDismissed();
                    // Permission is checked again after closing, which restarts the camera when it
                    // is granted.
                    checkCameraPermission();
                }
            };
            voucherDialog.show();
        }

    }


    public void dismissPermissionDialog2() {
        if (null != permissionDialog3 && permissionDialog3.isShowing()) {
            permissionDialog3.dismiss();
            permissionDialog3 = null;
        }
    }

    /**
     * Builds the dialog only when none is showing. With openSettings true, Yes opens this app's
     * system settings page with request code 3000, and onActivityResult rechecks permission on
     * return. With false, Yes rechecks directly. Both calls in this class pass true.
     */
    public void showPermissionDialog(AppCompatActivity activity, String msg, final String dialogMsg, String settings, final boolean openSettings) {
        if (null == permissionDialog3 || !permissionDialog3.isShowing()) {
            permissionDialog3 = new ConfirmDialog3(this, dialogMsg, msg, settings) {
                @Override
                public void onYesClicked() {
                    dismissPermissionDialog2();

                    if (openSettings) {

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, 3000);

                    } else {
                        checkCameraPermission();
                    }
                }

            };
            // Not shown while the activity is finishing.
            if (!isFinishing())
                permissionDialog3.show();
        }
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();

    }

    @Override
    public void onLocationStateChanged(boolean isAvailable) {

    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // An empty reply only hides the progress view.
        if (TextUtils.isEmpty(response)) { AppUtils.dismissProgressDialog(); return; }
        switch (requestCode) {
            case 791:
                AppLogger.logInfo("USER_PROMO_VOUCHER_SCAN", response);
                handleVoucherResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text is sent unchanged as the voucher id.
        redeemPromoVoucher(rawResult.getText());
    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onCancelRequested() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3000:
                // Returning from the settings screen rechecks permission, which starts the camera
                // if the user granted it there.
                checkCameraPermission();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_scan));

        // Cleared on each creation, so only a scan on this screen sets it.
        preferenceManager.setVoucherScanned(false);
        scannerView = findViewById(R.id.scan);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera when leaving. onResume starts it again through
        // checkCameraPermission.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for an interrupted request, is ignored.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3000:
                    // A denial with no rationale to show leads to the settings dialog. A grant, or
                    // a denial that still allows a rationale, goes back through
                    // checkCameraPermission. That call starts the camera or shows the rationale
                    // dialog.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showPermissionDialog(this, getResources().getString(R.string.text_camera_permission_msg),
                                getResources().getString(R.string.text_camera_permission), getString(R.string.text_app_setting), true);
                    } else {
                        checkCameraPermission();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set before the camera can start, so decoded results reach handleResult.
        scannerView.setResultHandler(this);
        checkCameraPermission();
    }
}
