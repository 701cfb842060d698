package push;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppLogger;

/**
 * Keeps this device's push (FCM) token for the calls service while no calls user is signed in, so
 * it can be registered for that user later (CallPushRegistrar).
 */
public final class PushRegistrar {

    private static final String FILE = "call_push";
    private static final String KEY_TOKEN = "push_token";

    private PushRegistrar() {
    }

    public static void registerToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
        AppLogger.log("PushRegistrar", "push token kept for the calls service");
    }

    /** The token last kept; null when none was. */
    static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
