package listeners;

/**
 * Told when the device's location (GPS) setting is switched on or off.
 */
public interface LocationStateListener {

    void onLocationStateChanged(boolean enabled);
}
