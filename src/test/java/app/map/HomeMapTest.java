/*
 * Robolectric tests of the home map opened through MapScreen against a fresh Host. The first test
 * checks the map's start state against the host's data: camera on the host's location fix, the
 * pickup address, the service list and discount, the vehicle types, and driver markers that are
 * refreshed as a new driver appears. The second test taps each service category and checks which
 * screen it starts, with Taxi instead opening the booking panel. The third test credits a scanned
 * voucher to the rider's points.
 */
package app.map;

import android.content.Intent;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import harness.Host;
import harness.Screens;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.maps.StandInMarker;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home map from the main drawer: location, address, the city's services, nearby drivers, category taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class HomeMapTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        MapScreen.close();
        host.close();
    }

    // Collects marker positions from the home map so tests can count drivers and look up a given
    // position.
    private static List<LatLng> markers(MainDrawerActivity a) {
        List<LatLng> out = new ArrayList<>();
        for (StandInMarker m : MapScreen.map(a).getMarkers()) {
            out.add(m.getPosition());
        }
        return out;
    }

    @Test
    public void theFixCentresTheMapAndTheCityServicesAndNearbyDriversShow() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000301");
        // The camera centres on the same fix the host reports for the device.
        assertEquals(new LatLng(Host.LAT, Host.LNG), MapScreen.map(a).getCameraPosition().target);
        assertEquals("Meskel Square, Kirkos", a.localCache.getPickupAddress());
        assertEquals(List.of("Taxi", "Food", "Service:", "Delivery", "Rewards"), MapScreen.rows(a, R.id.rcvServices));
        assertEquals("10% bonus", MapScreen.text(a, R.id.tvDiscount));
        assertTrue(MapScreen.dialogTexts().containsAll(List.of("50.0 miles", "Awarded"))); // once, for the sign-up miles
        assertEquals(List.of("Economy", "Comfort"), MapScreen.rows(a, R.id.rcvMapVehicleType));
        // Only the two drivers the host seeds nearby are shown at first.
        MapScreen.waitFor("two Economy drivers on the map", () -> markers(a).size() == 2);
        // a third driver comes online nearby: the next refresh (every 10 s of real time) shows it
        host.call("control_driver_add", "latitude", 9.0120, "longitude", 38.7600);
        // Each idle lasts about 12 × 80 ms = 0.96 s, so 20 rounds cover about 19 s, which spans at
        // least one of the 10 s refreshes. The loop stops as soon as the marker appears.
        for (int second = 0; second < 20 && !markers(a).contains(new LatLng(9.0120, 38.7600)); second++) {
            MapScreen.idle();
        }
        assertTrue("the new driver on the map", markers(a).contains(new LatLng(9.0120, 38.7600)));
    }

    @Test
    public void eachServiceCategoryOpensItsScreen() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000302");
        // Index 0 is null because Taxi starts no screen; it is checked after the loop. Entries are
        // matched against the end of the started class name.
        String[] screens = {null, "StoresActivity", "HomeActivity", "DegdegActivity", "PointsDisplayActivtiy"};
        for (int i = 1; i < screens.length; i++) {
            MapScreen.tapRow(a, R.id.rcvServices, i);
            // getNextStartedActivity consumes the intent, so each tap is checked only against the
            // screen it started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertTrue("category " + i + " opened " + next, next != null && next.getComponent().getClassName().endsWith("." + screens[i]));
        }
        // Taxi: the booking panel with the pickup from the fix
        MapScreen.tapRow(a, R.id.rcvServices, 0);
        MapScreen.idle();
        // For Taxi, the booking panel shows the pickup address resolved from the fix, plus the
        // vehicle type list.
        assertTrue(MapScreen.shown(a, R.id.llMapAddress));
        assertEquals("Meskel Square, Kirkos", MapScreen.text(a, R.id.tvMapPickupAddress));
        assertTrue(MapScreen.shown(a, R.id.llVehicleTypeList));
    }

    @Test
    public void theMapsScanIconOpensTheScannerAndAScannedVoucherIsCredited() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000303");
        // A voucher worth 100 miles is registered at the host before the scan.
        host.call("control_promo_voucher", "promo_voucher_id", "PROMO-42", "miles", 100);
        double before = host.call("control_user", "phone", "911000303", "country_phone_code", "+251").get("points").getAsDouble();
        android.view.View scan = MapScreen.fragment(a).getView().findViewById(R.id.ivScan);
        assertTrue(scan.isShown());
        scan.performClick();
        ScanActivity scanner = (ScanActivity) MapScreen.started(a).get();
        // The scanner's result handler is called directly with a QR result that carries the
        // voucher id, so no camera is needed.
        scanner.handleResult(new Result("PROMO-42", null, null, BarcodeFormat.QR_CODE));
        MapScreen.waitFor("the voucher's answer", () -> MapScreen.dialogTexts().contains("You received 100 miles."));
        // A delta of 0 requires the balance to rise by exactly 100 points.
        assertEquals(before + 100, host.call("control_user", "phone", "911000303", "country_phone_code", "+251").get("points").getAsDouble(), 0);
    }
}
