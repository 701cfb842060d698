package util;

import android.app.Activity;

/**
 * The request helper of a screen, made for the activity it works for.
 */
public class RequestHelper {

    private final Activity activity;

    public RequestHelper(Activity activity) {
        this.activity = activity;
    }
}
