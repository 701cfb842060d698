package app.map;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.SplashScreenActivity;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * The shared part of the live-trip tests: a signed-in rider whose ride the stand-in holds (requested
 * there with the rider's token, as the booking screen sends it), the app started from its launcher,
 * and the driver's side played through the stand-in's control calls with their pushes delivered.
 */
public abstract class OnTrip {
    protected Host host;
    protected String uid, token, device, tripId;
    protected MainDrawerActivity screen;
    private final java.util.List<Activity> opened = new java.util.ArrayList<>();

    @Before
    public void start() throws Exception {
        Host.freshProcess();
        ShadowMapView.reset();
        host = new Host();
    }

    /** Stops the screens as Android does when they leave, so no poll or receiver outlives the test. */
    @After
    public void stop() {
        for (Activity a : opened) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        host.close();
    }

    /** A rider with a requested ride at the stand-in (payment mode 1 cash, 0 card); the app not started yet. */
    protected void ride(String phone, int paymentMode) throws Exception {
        JsonObject user = host.signedInUser(phone, "Almaz");
        uid = user.get("user_id").getAsString();
        token = user.get("token").getAsString();
        device = "device-" + phone;
        tripId = host.call("createtrip", "user_id", uid, "token", token, "latitude", Host.LAT, "longitude", Host.LNG,
                "source_address", "Meskel Square, Addis Ababa", "d_latitude", 9.0227, "d_longitude", 38.7468,
                "destination_address", "Piazza, Addis Ababa", "service_type_id", "Economy",
                "payment_mode", paymentMode).get("trip_id").getAsString();
    }

    /** The app started from its launcher; returns the main screen it opens. */
    protected MainDrawerActivity launch() throws Exception {
        screen = (MainDrawerActivity) opened(host.launch(SplashScreenActivity.class, null));
        return screen;
    }

    /** A ride, the app started, then the driver accepts: push 200 opens the trip screen with the driver card. */
    protected MainDrawerActivity accepted(String phone, int paymentMode) throws Exception {
        ride(phone, paymentMode);
        launch();
        driver("accept");
        until(() -> on("tripFragment") && shows(screen, provider("car_number")));
        return screen;
    }

    /** Whether the main screen shows the fragment with this tag. */
    protected boolean on(String tag) {
        androidx.fragment.app.Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    /** A field of the driver that took the ride, as the stand-in holds it. */
    protected String provider(String field) {
        try {
            return trip().getAsJsonObject("provider").get(field).getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    protected Activity opened(Activity a) {
        opened.add(a);
        return a;
    }

    /** The driver's side: control_driver_STEP for the trip, then its pushes reach the app. */
    protected JsonObject driver(String step, Object... more) throws Exception {
        Object[] args = new Object[more.length + 2];
        args[0] = "trip_id";
        args[1] = tripId;
        System.arraycopy(more, 0, args, 2, more.length);
        JsonObject reply = host.call("control_driver_" + step, args);
        host.deliverPushes(device);
        return reply;
    }

    /** The trip as the stand-in holds it. */
    protected JsonObject trip() throws Exception {
        return host.call("control_trip", "trip_id", tripId);
    }

    protected static boolean shows(Activity a, String text) {
        return Screens.visibleTexts(a).contains(text);
    }

    /** A condition on the screen or the stand-in. */
    protected interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Runs the app (the clock moving) until the condition holds; fails if it never does. Allows for
     * the trip status poll, which runs every 5 s of real time.
     */
    protected static void until(Check condition) throws InterruptedException {
        boolean held = false;
        for (int tries = 0; tries < 3 && !held; tries++) {
            held = Screens.runUntil(() -> {
                try {
                    return condition.holds();
                } catch (Exception e) {
                    return false;
                }
            });
        }
        assertTrue(held);
    }

    protected void tap(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Lets the main looper run, with time for the stand-in's replies, without moving the clock. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The dialog on top, where the tests tap as the rider does. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void tapInDialog(int id) throws InterruptedException {
        View view = dialog().findViewById(id);
        view.performClick();
        settle();
    }
}
