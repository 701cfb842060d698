/*
 * Stands in for: the Google Play services map renderer's UI settings (play-services-maps'
 * IUiSettingsDelegate behind UiSettings). A plain renderer stand-in: keeps what the app sets;
 * draws nothing.
 */
package standin.maps;

import com.google.android.gms.maps.internal.IUiSettingsDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * The map's UI flags (zoom controls, compass, my-location button, gestures, indoor level picker,
 * map toolbar), all on at first as on a new map.
 */
public final class StandInUiSettings {

    public static final String ZOOM_CONTROLS = "ZoomControls", COMPASS = "Compass",
            MY_LOCATION_BUTTON = "MyLocationButton", SCROLL_GESTURES = "ScrollGestures",
            ZOOM_GESTURES = "ZoomGestures", TILT_GESTURES = "TiltGestures",
            ROTATE_GESTURES = "RotateGestures", INDOOR_LEVEL_PICKER = "IndoorLevelPicker",
            MAP_TOOLBAR = "MapToolbar",
            SCROLL_GESTURES_DURING_ROTATE_OR_ZOOM = "ScrollGesturesDuringRotateOrZoom";

    private final Map<String, Boolean> flags = new HashMap<>();
    final IUiSettingsDelegate delegate;

    StandInUiSettings() {
        delegate = Proxies.make(IUiSettingsDelegate.class, "StandInUiSettings", (name, a) -> {
            if (name.equals("setAllGesturesEnabled")) {
                boolean on = (Boolean) a[0];
                flags.put(SCROLL_GESTURES, on);
                flags.put(ZOOM_GESTURES, on);
                flags.put(TILT_GESTURES, on);
                flags.put(ROTATE_GESTURES, on);
                return null;
            }
            if (name.startsWith("set") && name.endsWith("Enabled") && a.length == 1) {
                flags.put(name.substring(3, name.length() - "Enabled".length()), (Boolean) a[0]);
                return null;
            }
            if (name.startsWith("is") && name.endsWith("Enabled") && a.length == 0) {
                return isEnabled(name.substring(2, name.length() - "Enabled".length()));
            }
            return Proxies.UNHANDLED;
        });
    }

    /** A flag by the name UiSettings' setter carries (e.g. {@link #MY_LOCATION_BUTTON}). */
    public boolean isEnabled(String flag) {
        Boolean on = flags.get(flag);
        return on == null || on;
    }

    public boolean isZoomControlsEnabled() { return isEnabled(ZOOM_CONTROLS); }
    public boolean isCompassEnabled() { return isEnabled(COMPASS); }
    public boolean isMyLocationButtonEnabled() { return isEnabled(MY_LOCATION_BUTTON); }
    public boolean isScrollGesturesEnabled() { return isEnabled(SCROLL_GESTURES); }
    public boolean isZoomGesturesEnabled() { return isEnabled(ZOOM_GESTURES); }
    public boolean isTiltGesturesEnabled() { return isEnabled(TILT_GESTURES); }
    public boolean isRotateGesturesEnabled() { return isEnabled(ROTATE_GESTURES); }
    public boolean isMapToolbarEnabled() { return isEnabled(MAP_TOOLBAR); }

    @Override
    public String toString() {
        return "UiSettings" + flags;
    }
}
