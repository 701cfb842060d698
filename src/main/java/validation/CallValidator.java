package validation;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppPreferences;

/**
 * Whether the rider may place an in-app call: signed in to the app, with a caller id (the rider's
 * call token from the trip) that is set and holds no blanks.
 */
public final class CallValidator {

    private CallValidator() {
    }

    public static boolean isValid(Context context, String callerId) {
        if (TextUtils.isEmpty(callerId) || !callerId.trim().equals(callerId) || callerId.contains(" ")) {
            return false;
        }
        return AppPreferences.getInstance(context).isLoggedIn();
    }
}
