/*
 * Robolectric tests of the shake-to-win lottery screen, driven through the harness Host. Each test
 * fixes on the backend which option the next draw lands on, launches ShakeActivity, and spins the
 * wheel either with the Play button or with a simulated accelerometer jolt. The test then reads
 * the result dialog through Taps and follows the confirm button to the next screen or to a share
 * chooser. Point balances are checked against the backend afterwards. start() signs a user in with
 * 10 points and adds an accelerometer to the shadow SensorManager before any launch, so the screen
 * finds a sensor when it registers for one.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.feres.user.R;
import com.google.gson.JsonObject;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shake and win: the wheel of the server's options turns and stops, the draw's result leads on; the history lists draws. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ShakeTest {
    private Host host;
    private String userId;
    /**
     * The same Sensor object is added to the SensorManager and named in the sent event, so
     * listeners registered for it receive the jolt.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void start() throws Exception {
        host = new Host();
        // The user_id is kept for the control_points and control_user calls that set and read this
        // rider's points.
        userId = host.signedInUser("911000501", "Dawit").get("user_id").getAsString();
        // Sets the balance to 10 with nothing pending. The miles test expects 10 + 50 = 60 after a
        // win, and the loss test expects the balance to stay at 10.
        host.call("control_points", "user_id", userId, "points", 10, "pending_point", 0);
        // The sensor must be added before the activity launches.
        shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Opens the wheel, waits out the countdown, plays, and waits for the result dialog. */
    private Activity play(int drawnOption) throws Exception {
        // Plays by tapping Play, not by shaking.
        return play(drawnOption, false);
    }

    /** The same, played by Play or by shaking the phone (a jolt of 25 m/s² on one axis). */
    private Activity play(int drawnOption, boolean byShaking) throws Exception {
        // The draw's outcome is fixed before launch. In these tests option 0 wins 50 miles, 1 is a
        // loss and 3 is a burger, as the assertions show.
        host.call("control_lottery", "next", drawnOption);
        Activity shake = host.launch(ShakeActivity.class, null);
        View play = shake.findViewById(R.id.play);
        // Play appears only after the countdown. runUntil pumps the looper until then, and the
        // assert fails if it never appears.
        assertTrue(Screens.runUntil(play::isShown));
        // The first child of the wheel is the disk that turns. Its rotation is saved so that a
        // change proves the spin started.
        View disk = ((ViewGroup) shake.findViewById(R.id.luckyWheel)).getChildAt(0);
        float before = disk.getRotation();
        if (byShaking) {
            // A 25 m/s² reading on the y axis is sent to every listener of the accelerometer in
            // place of a button tap.
            shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 25, 0}).build());
        } else {
            play.performClick();
        }
        assertTrue(Screens.runUntil(() -> disk.getRotation() != before));
        // Taps.onTop returns null while another dialog, such as the loading one, is on top, so
        // this waits past the loading dialog for the result.
        assertTrue(Screens.runUntil(() -> Taps.onTop(R.id.tvResultTitle) != null));
        // Once the result is up, the Play button is no longer shown.
        assertFalse(play.isShown());
        return shake;
    }

    @Test
    public void aShakeSpinsTheWheelAndAMilesWinIsAddedAndLeadsToTheMilesScreen() throws Exception {
        // Option 0 played by shaking.
        Activity shake = play(0, true);
        assertEquals("Congratulations!", Taps.text(Screens.dialog(), R.id.tvResultTitle));
        assertEquals("50 miles", Taps.text(Screens.dialog(), R.id.tvResultValue));
        Taps.inDialog(R.id.btnConfirm);
        assertEquals(PointsDisplayActivtiy.class, Screens.next(shake).getClass());
        // 10 starting points plus the 50-mile win; a delta of 0 demands the exact value.
        assertEquals(60, host.call("control_user", "user_id", userId).get("points").getAsDouble(), 0);
    }

    @Test
    public void aFoodWinLeadsToTheHistoryOfDraws() throws Exception {
        Activity shake = play(3);
        assertEquals("Burger", Taps.text(Screens.dialog(), R.id.tvResultValue));
        Taps.inDialog(R.id.btnConfirm);
        Activity history = Screens.next(shake);
        assertEquals(ShakeHistoryActivity.class, history.getClass());
        // The message argument prints the visible texts if "You won" is missing.
        assertTrue(Screens.visibleTexts(history).toString(), Screens.visibleTexts(history).contains("You won"));
    }

    @Test
    public void aLossIsSharedAndASecondDrawTheSameDayIsRefused() throws Exception {
        Activity shake = play(1);
        assertTrue(Taps.text(Screens.dialog(), R.id.tvResultMessage).startsWith("No win this time"));
        Taps.inDialog(R.id.btnConfirm);
        // Confirming a loss starts a chooser. The intent it wraps under EXTRA_INTENT carries the
        // share text.
        Intent share = shadowOf(shake).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("No win this time"));
        // A second play the same day still reaches a result dialog, but it holds the refusal
        // instead of the 50-mile win.
        play(0);
        assertEquals("You already played today. Come back tomorrow!", Taps.text(Screens.dialog(), R.id.tvResultMessage));
        // The refused draw added nothing, so the balance is still the starting 10.
        assertEquals(10, host.call("control_user", "user_id", userId).get("points").getAsDouble(), 0);
    }
}
