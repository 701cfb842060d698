package harness;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import app.network2.ResponseParser;
import app.util.AppConfig;
import app.util.AppUtils;
import backend.Backend;
import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.rider.FcmMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests, as the start harness does it: the backend stand-in on a free
 * loopback port with the app's server setting pointed at it, permissions granted, a location fix,
 * pushes delivered to the app's messaging service, and the outside world's control calls.
 */
public final class Host implements AutoCloseable {
    /** Meskel Square, Addis Ababa: a place inside a city the stand-in serves. */
    public static final double LAT = 9.0105, LNG = 38.7613;

    public final BackendServer backend;
    public final Application app = RuntimeEnvironment.getApplication();

    public Host() throws IOException {
        freshProcess();
        backend = Backend.start(0);
        AppConfig.setServer(backend.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        giveLocation(LAT, LNG);
        startProviders();
    }

    /** The device's location is on and reports this fix. */
    public void giveLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Calls the stand-in as the outside world (or the test's own set-up) does: a JSON POST by path. */
    public JsonObject call(String path, Object... keysAndValues) throws IOException {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.addProperty((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The same as a form POST (the way FormRequest sends). */
    public JsonObject form(String path, Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * A user who registered earlier on this device: registered at the stand-in (verification, the
     * OTP from its SMS log, registration), and the reply stored by the app's own parser, as after
     * a sign-in. Returns the registration reply.
     */
    public JsonObject signedInUser(String phone, String firstName) throws IOException {
        call("verification", "phone", phone, "country_phone_code", "+251");
        String otp = call("control_otp", "phone", phone, "country_phone_code", "+251").get("otp").getAsString();
        call("check_user_otp", "phone", phone, "country_phone_code", "+251", "otp", otp);
        JsonObject user = form("userregister", Map.of("phone", phone, "country_phone_code", "+251",
                "first_name", firstName, "last_name", "Tester", "email", "", "device_type", "android",
                "device_token", "device-" + phone, "number", otp));
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(app);
        if (!parser.parseLogin(user.toString(), 0)) {
            throw new AssertionError("the app did not take the sign-in: " + user);
        }
        return user;
    }

    /** Launches an activity as Android would and runs the looper until it settles; returns the one on top. */
    public <T extends Activity> Activity launch(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type,
                intent == null ? new Intent(app, type) : intent.setClass(app, type)).setup();
        return Screens.settle(controller);
    }

    /** Delivers the pushes the stand-in queued for a device to the app's messaging service; returns how many. */
    public int deliverPushes(String deviceToken) throws IOException {
        JsonObject reply = call("control_pushes", "device_token", deviceToken);
        int count = 0;
        for (com.google.gson.JsonElement e : reply.getAsJsonArray("pushes")) {
            android.os.Bundle data = new android.os.Bundle();
            for (Map.Entry<String, com.google.gson.JsonElement> f : e.getAsJsonObject().entrySet()) {
                data.putString(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
            }
            FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
            service.onMessageReceived(new RemoteMessage(data));
            count++;
        }
        return count;
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts
     * (Robolectric creates one only when first asked): facebook-core's init provider starts its SDK.
     */
    public void startProviders() {
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (android.content.pm.ProviderInfo provider : info.providers) {
                    android.content.ContentProviderClient client =
                            app.getContentResolver().acquireContentProviderClient(provider.authority);
                    if (client != null) {
                        client.close();
                    }
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        Screens.endAll();
        AppConfig.setServer(null);
        backend.stop();
    }

    /** The app's process-wide singletons, which outlive a test here (the sandbox is reused) but not a process. */
    private static final String[] SINGLETONS = {"app.util.AppPreferences", "app.network2.ResponseParser",
            "app.network.ResponseProcessor", "data.DriverInfo", "location.LocationStore", "app.models.CurrentTrip",
            "app.models.Trip", "state.AppState", "connectivity.LocationTracker"};

    /**
     * Starts the app as a new process would: each singleton above made again (eager ones) or left to be
     * made on first use (lazy ones), so no session or state stays from an earlier test.
     */
    public static void freshProcess() {
        AppUtils.isProcessing = AppUtils.defaultFlag = false; // the autocomplete flags, as a new process has them
        for (String name : SINGLETONS) {
            try {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                Object fresh = null;
                try {
                    java.lang.reflect.Constructor<?> make = field.getType().getDeclaredConstructor();
                    make.setAccessible(true);
                    fresh = make.newInstance();
                } catch (NoSuchMethodException lazy) {
                    // made from a Context on first use
                }
                field.set(null, fresh);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError("cannot reset " + name, e);
            }
        }
    }

    /** The same as signedInUser(phone, firstName) for a user of another country (dial code such as "+249"). */
    public JsonObject signedInUser(String phone, String firstName, String countryPhoneCode) throws IOException {
        call("verification", "phone", phone, "country_phone_code", countryPhoneCode);
        String otp = call("control_otp", "phone", phone, "country_phone_code", countryPhoneCode).get("otp").getAsString();
        call("check_user_otp", "phone", phone, "country_phone_code", countryPhoneCode, "otp", otp);
        JsonObject user = form("userregister", Map.of("phone", phone, "country_phone_code", countryPhoneCode,
                "first_name", firstName, "last_name", "Tester", "email", "", "device_type", "android",
                "device_token", "device-" + phone, "number", otp));
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(app);
        if (!parser.parseLogin(user.toString(), 0)) {
            throw new AssertionError("the app did not take the sign-in: " + user);
        }
        return user;
    }
}
