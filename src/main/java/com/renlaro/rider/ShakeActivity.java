/*
 * Runs the rider's prize wheel: onCreate requests the wheel options, parseLotteryOptions turns
 * them into WheelItem slices, and a CountdownLoadingDialog counts down before the wheel and play
 * button appear. The play button, or a strong enough shake picked up by the accelerometer listener
 * while that button is shown, spins the wheel to a random slice. When the wheel stops,
 * requestLottery asks the server for the draw, sending the rider's location. onResponse2 routes
 * replies by request code, 789 for options and 344 for the draw, and handleLotteryResult opens a
 * ResultDialog whose confirm button leads to points, shake history or sharing.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.rider.components.CountdownLoadingDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.ResultDialog;
import com.renlaro.rider.spinningwheel.LuckyWheelView;
import com.feres.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import model.WheelItem;

public class ShakeActivity extends BaseActivity {
    private SensorManager sensorManager;
    /**
     * Smoothed shake strength: halved on each sensor event and then shifted by the latest change
     * in acceleration magnitude.
     */
    private float shakeForce;
    /**
     * Magnitude of the latest accelerometer reading; lastAcceleration holds the one before it.
     */
    private float currentAcceleration;
    private float lastAcceleration;
    private LinearLayout shakeLayout;
    /**
     * Cleared by the first shake that presses play and never set back in this class, so shaking
     * starts at most one spin per activity instance.
     */
    private boolean canShake = true;
    private LinearLayout shakeTextLayout;
    private LinearLayout spinningWheelLayout;
    private LuckyWheelView luckyWheel;
    private MyFontButton playButton;
    /**
     * Replaced by parseLotteryOptions; pickRandomIndex draws its bound from this list's size.
     */
    List<WheelItem> lotteryOptions = new ArrayList<>();
    /**
     * Copied from MainDrawerActivity.currentLocation in onCreate and sent by requestLottery when
     * present.
     */
    Location lastLocation3 = null;
    private ResultDialog resultDialog;
    private CountdownLoadingDialog countdownDialog;

    /**
     * Closes the result dialog and drops the reference, so showResultDialog builds a new one next
     * time.
     */
    private void dismissResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    private void fetchLotteryOptions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            // Request code 789 makes onResponse2 pass the reply to parseLotteryOptions.
            new ApiRequest2(this, "https://api.app.example/get_lottery_options", jsonObject, 789, this, "POST");
        } catch (JSONException exception) {
            AppLogger.logError("PointsExchange", exception);
        }
    }

    private void parseLotteryOptions(String optionsResponse) {
        try {
            JSONObject jsonObject = new JSONObject(optionsResponse);
            // Closed as soon as the reply parses as JSON, before the success flag is checked.
            AppUtils.dismissProgressDialog();
            if (jsonObject.getBoolean("success")) {
                // A new list on each successful reply, so a repeated reply replaces the slices
                // instead of appending.
                lotteryOptions = new ArrayList<>();
                JSONArray optionsArray = jsonObject.getJSONArray("options");
                for (int i = 0; i < optionsArray.length(); i++) {
                    JSONObject option = optionsArray.getJSONObject(i);
                    WheelItem wheelItem = new WheelItem();
                    // Colours alternate by position in the server array, not in lotteryOptions, so
                    // a skipped option still uses a colour: with options 0, 1, 2 where 1 is
                    // skipped, slices 0 and 2 both get the button colour.
                    if (i % 2 == 0) {
                        wheelItem.backgroundColor = getResources().getColor(R.color.color_app_button);
                    } else {
                        wheelItem.backgroundColor = getResources().getColor(R.color.color_light_yellow);
                    }
                    // A positive non-Food option gets the miles icon, a Food option gets a
                    // picture, and a non-Food option worth 0 or less gets no slice; getInt runs
                    // first, so every option needs an integer value field.
                    if (option.getInt("value") > 0 && !option.getString("value_type").equals("Food")) {
                        wheelItem.imageUrl = "";
                        wheelItem.iconRes = R.drawable.renlaro_miles;
                        lotteryOptions.add(wheelItem);
                    } else if (option.getString("value_type").equals("Food")) {
                        wheelItem.text = "";
                        wheelItem.imageUrl = "";
                        wheelItem.iconRes = -1;
                        // Without a pic field the slice keeps an empty imageUrl and iconRes -1.
                        if (option.has("pic") && !option.isNull("pic"))
                            wheelItem.imageUrl = "https://uploads.app.example/ride/" + option.getString("pic");
                        lotteryOptions.add(wheelItem);
                    }
                }
                // Data is set on the wheel in this same call, so the slices are in place before
                // the countdown makes the wheel visible.
                startCountdown(5);

                luckyWheel.setData(lotteryOptions);
                luckyWheel.setRound(15);
            }
        } catch (JSONException exception) {
            AppLogger.logError("POINTS_EXHANGE", exception);
        }
    }

    /**
     * Returns an index in [0, size); lists of zero or one entry return 0 directly, since
     * Random.nextInt rejects a bound of 0. Six slices give 0 to 5.
     */
    private int pickRandomIndex() {
        Random random = new Random();
        if (lotteryOptions.size() <= 1) {
            return 0;
        }
        return random.nextInt(lotteryOptions.size());
    }

    private void handleLotteryResult(String lotteryResponse) {
        // Cleared before parsing, so the flag drops even when the reply cannot be parsed.
        preferenceManager.setLotteryInProgress(false);
        try {
            JSONObject responseJson = new JSONObject(lotteryResponse);
            // The error_code field is what the dialog receives as its message on success.
            String successMessage = responseJson.getString("error_code");
            // Any reply that parses hides play and locks the wheel, win or not, so the wheel
            // cannot be spun again from this screen.
            playButton.setVisibility(View.INVISIBLE);
            luckyWheel.setTouchEnabled(false);
            if (responseJson.getBoolean("success")) {
                String lotteryValue = responseJson.getString("lottery_value");
                String lotteryType = responseJson.getString("type");
                String lotteryPic = responseJson.getString("picture");
                showResultDialog(lotteryValue, successMessage, true, responseJson.getInt("trips_to_unlock_miles") + "", lotteryType, lotteryPic);
            } else {
                // The failure path passes "0" trips and empty type and picture, with the server
                // message as the text.
                showResultDialog(responseJson.getString("lottery_value"), responseJson.getString("message"), false, 0 + "", "", "");
            }
        } catch (JSONException exception) {
            AppLogger.logError("SignInActivity", exception);
        }
    }

    private void showResultDialog(String lotteryValue, String successMessage, boolean isSuccess, String tripsToUnlockMiles, String lotteryType, String lotteryPic) {
        // If a result dialog is already open, only its value is updated and the other arguments
        // are dropped.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.setLotteryValue(lotteryValue);
        } else {
            resultDialog = new ResultDialog(this, lotteryValue, successMessage, isSuccess, tripsToUnlockMiles, lotteryType, lotteryPic) {
                @Override
                public void onConfirmed() {
                    dismissResultDialog();
                    // On a win a Food prize opens ShakeHistoryActivity and any other type opens
                    // the points screen; on a loss the message is handed to shareText.
                    if (isSuccess) {
                        if (!lotteryType.equals("Food")) {
                            openPointsDisplay2();

                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else {
                            Intent i = new Intent(ShakeActivity.this, ShakeHistoryActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                        }

                    } else {
                        shareText(successMessage);
                    }
                }
            };
            // A finishing activity gets no dialog shown.
            if (!isFinishing()) {
                resultDialog.show();
            }
        }
    }

    private void requestLottery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());
            // With a saved location, the location copied in onCreate is sent, or 0 and 0 if that
            // was null; without one, the last stored location's coordinates are used.
            if (preferenceManager.getSavedLocation() != null) {
                if (lastLocation3 != null) {
                    jsonObject.accumulate("latitude", lastLocation3.getLatitude());
                    jsonObject.accumulate("longitude", lastLocation3.getLongitude());
                } else {
                    jsonObject.accumulate("latitude", 0);
                    jsonObject.accumulate("longitude", 0);
                }
            } else {
                jsonObject.accumulate("latitude", preferenceManager.getLastLocation().latitude);
                jsonObject.accumulate("longitude", preferenceManager.getLastLocation().longitude);
            }

            // Request code 344 routes the reply to handleLotteryResult; the index the wheel
            // stopped at is not part of this payload.
            new ApiRequest2(this, "https://api.app.example/user_get_lottery", jsonObject, 344, this, "POST");
        } catch (JSONException exception) {
            AppLogger.logError("RegisterActivity", exception);
        }
    }

    public void dismissCountdownDialog() {
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    public void openPointsDisplay2() {
        Intent i = new Intent(ShakeActivity.this, PointsDisplayActivtiy.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows a countdown dialog and runs a timer of countdownSeconds times 2 seconds that ticks
     * every 2 seconds, so the shown number drops by one per tick; startCountdown(5) gives a 10000
     * ms timer.
     */
    public void startCountdown(int countdownSeconds) {
        // A countdown already on screen makes further calls do nothing.
        if (countdownDialog != null && countdownDialog.isShowing()) {
            return;
        }
        CountDownTimer countdownTimer = new CountDownTimer(countdownSeconds * 1000L * 2, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Converts milliseconds into 2-second units: 6000 ms left shows 3.
                long remainingSeconds = millisUntilFinished / 2000;
                countdownDialog.setCountdownText(remainingSeconds + "");
                // The wheel and play button appear on a tick that reports 0, or at the latest in
                // onFinish.
                if (remainingSeconds == 0) {
                    luckyWheel.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                luckyWheel.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                dismissCountdownDialog();
            }
        };
        // Created before the timer starts, because onTick writes into this field and would find it
        // null otherwise.
        countdownDialog = new CountdownLoadingDialog(this) {
        };
        // When the activity is finishing, neither the dialog nor the timer starts, so the wheel
        // and play button stay hidden.
        if (!isFinishing()) {
            countdownDialog.show();
            countdownTimer.start();
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGenericDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response1, int typeResponse) {
        // An empty reply only closes the progress view, whatever its request code.
        if (!TextUtils.isEmpty(response1)) {
            if (typeResponse == 789) {
                AppLogger.logDebug("GET_LOTTERY_OPTIONS", response1);
                parseLotteryOptions(response1);
            } else if (typeResponse == 344) {
                AppLogger.logDebug("USER_GET_LOTTERY", response1);
                handleLotteryResult(response1);
            }
        } else {
            AppUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer is only listened to while this screen is in front; onPause removes the
        // listener.
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shake);
        setupToolbar();
        // A snapshot taken once; later location changes are not picked up here.
        lastLocation3 = MainDrawerActivity.currentLocation;
        setToolbarTitle(getResources().getString(R.string.text_play_wheel));
        shakeLayout = (LinearLayout) findViewById(R.id.llshake);
        spinningWheelLayout = (LinearLayout) findViewById(R.id.llSpinningWheel);
        luckyWheel = (LuckyWheelView) findViewById(R.id.luckyWheel);
        shakeTextLayout = (LinearLayout) findViewById(R.id.llshake_text);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Starting at 10 keeps a resting phone from firing: the first event gives 10 times 0.5
        // plus about 0, which is 5, below the threshold of 12, and the value then decays toward 0.
        shakeForce = 10.00f;
        // Both magnitudes start at gravity so the first change measured for a phone lying still is
        // about 0.
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        lastAcceleration = SensorManager.GRAVITY_EARTH;
        playButton = (MyFontButton) findViewById(R.id.play);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (AppUtils.isSupported()) {
            luckyWheel.setLuckyWheelCenterImage(getResources().getDrawable(R.mipmap.ic_launcher_feres));
        }
        // The options request starts right away; the countdown and wheel follow only once its
        // reply is parsed.
        fetchLotteryOptions();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The random index only decides where the wheel stops visually.
                int index = pickRandomIndex();
                luckyWheel.rotateTo(index);

            }
        });

        luckyWheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void onRoundItemSelected(int index) {
                // Fires when the wheel comes to rest, and only then is the draw requested.
                requestLottery();

            }
        });
    }

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            lastAcceleration = currentAcceleration;
            // Length of the acceleration vector; a phone at rest reads about 9.8 here.
            currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = currentAcceleration - lastAcceleration;
            // smoothed change in acceleration magnitude
            shakeForce = shakeForce * 0.5f + delta;

            // From rest with shakeForce near 0, a jump in magnitude to about 22 gives a change
            // near 12.2, pushing shakeForce past 12; isShown keeps shakes during the countdown
            // from doing anything.
            if (shakeForce > 12 && canShake && playButton.isShown()) {
                canShake = false;
                // performClick runs the same listener as a tap, so a shake picks a random slice
                // just as the button does.
                playButton.performClick();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
