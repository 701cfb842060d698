package connectivity;

/**
 * Told by LocationTracker whether the device is online.
 */
public interface ConnectivityListener {

    void onInternetChanged(boolean isInternetEnabled);
}
