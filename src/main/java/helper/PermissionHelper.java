package helper;

import android.app.Activity;

/**
 * The runtime-permission helper of a screen, made for the activity it asks for.
 */
public class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }
}
