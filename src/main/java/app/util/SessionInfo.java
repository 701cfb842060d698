package app.util;

import android.content.Context;

/**
 * What the map's services mode shows about the rider's current session: the service picked on the
 * map (AppPreferences' selected service), empty when none is picked.
 */
public class SessionInfo {

    private final AppPreferences preferences;

    public SessionInfo(Context context) {
        preferences = AppPreferences.getInstance(context);
    }

    public String getDescription() {
        String service = preferences.getServiceType();
        return service == null ? "" : service;
    }
}
