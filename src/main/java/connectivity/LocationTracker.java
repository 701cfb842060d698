package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches whether the device is online for the screens that wait for a connection (the splash
 * screen). A listener added is told the current state on the main thread, the first time and then
 * only when it differs from what that listener was told last; the splash screen re-adds itself
 * every few seconds, so it learns of a change at the next re-add (and is not told twice).
 */
public final class LocationTracker {

    private static LocationTracker instance;

    private final List<ConnectivityListener> listeners = new ArrayList<>();
    private final java.util.Map<ConnectivityListener, Boolean> lastTold = new java.util.WeakHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;

    private LocationTracker() {
    }

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /** The context the connection state is read with: that of the first listener that is a Context. */
    private void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void addListener(final ConnectivityListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (appContext == null && listener instanceof Context) {
            init((Context) listener);
        }
        if (appContext != null) {
            final boolean online = isOnline();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean registered;
                    synchronized (listeners) {
                        registered = listeners.contains(listener);
                    }
                    if (registered && !Boolean.valueOf(online).equals(lastTold.put(listener, online))) {
                        listener.onInternetChanged(online);
                    }
                }
            });
        }
    }

    public void removeListener(ConnectivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Whether the active network is connected. */
    @SuppressWarnings("deprecation")
    private boolean isOnline() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
