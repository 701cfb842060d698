/*
 * Signs in a rider with 10 miles, parses the settings, and seeds voucher PROMO-42 worth 100 miles.
 * scan() hands a decoded QR result straight to ScanActivity.handleResult and returns the message
 * of the dialog that answers it. The tests check the miles the voucher gives, the camera
 * permission request and its result, and that a second use or an unknown voucher leaves the
 * balance at 110.
 */
package com.renlaro.rider;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import app.network2.ResponseParser;

import com.feres.user.R;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a promo voucher: the camera permission, the decoded text redeemed once for miles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ScanTest {
    private Host host;
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        JsonObject user = host.signedInUser("911000601", "Meron");
        userId = user.get("user_id").getAsString();
        host.call("control_points", "user_id", userId, "points", 10);
        ResponseParser.getInstance().parseSettings(host.call("getsettingdetailuser", "type", 1,
                "user_id", userId, "token", user.get("token").getAsString()).toString());
        host.call("control_promo_voucher", "promo_voucher_id", "PROMO-42", "miles", 100);
    }

    @After
    public void stop() {
        host.close();
    }

    /** The camera decodes a code: the host hands its text to the scanner's result handler. */
    private String scan(Activity scanner, String text) throws Exception {
        ((ScanActivity) scanner).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Redemption answers asynchronously, so the test waits for the message dialog to be on top
        // before reading it.
        Screens.runUntil(() -> Taps.onTop(R.id.tvNotifyMessage) != null);
        return Taps.text(Screens.dialog(), R.id.tvNotifyMessage);
    }

    @Test
    public void aScannedVoucherGivesItsMilesAndLeadsToTheMilesScreen() throws Exception {
        Activity scanner = host.launch(ScanActivity.class, null);
        // Closing the dialog must lead to the miles screen, with 10 + 100 = 110 at the server.
        assertEquals("You received 100 miles.", scan(scanner, "PROMO-42"));
        Taps.inDialog(R.id.btnClose);
        assertEquals(PointsDisplayActivtiy.class, Screens.next(scanner).getClass());
        assertEquals(110, host.call("control_user", "user_id", userId).get("points").getAsDouble(), 0);
    }

    @Test
    public void theCameraIsAskedForAndAVoucherCountsOnce() throws Exception {
        // The camera is denied before launch, so the scanner has to ask for it.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        Activity scanner = host.launch(ScanActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(3000, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling the callback with the same code 3000 and the same
        // permission list.
        scanner.onRequestPermissionsResult(3000, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("You received 100 miles.", scan(scanner, "PROMO-42"));
        Taps.inDialog(R.id.btnClose);
        Screens.next(scanner);
        // A fresh scanner makes the second scans of the same rider.
        Activity again = host.launch(ScanActivity.class, null);
        // A used voucher and an unknown one get different refusals, and neither changes the 110.
        assertEquals("You already used this voucher.", scan(again, "PROMO-42"));
        assertEquals("This voucher is not valid.", scan(again, "PROMO-43"));
        assertEquals(110, host.call("control_user", "user_id", userId).get("points").getAsDouble(), 0);
    }
}
