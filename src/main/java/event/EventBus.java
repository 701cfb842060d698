package event;

import android.os.Handler;
import android.os.Looper;

import com.renlaro.rider.mart.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's event bus (one for the application): screens register themselves and get each posted
 * event, on the main thread, through their public one-argument onEvent methods whose parameter type
 * fits the event. A posted Boolean is a network state, also handed to the network listener set.
 * Subscribers are held weakly, so a finished screen drops out by itself.
 */
public final class EventBus {

    private static EventBus defaultInstance;

    private final Map<Object, Boolean> subscribers = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseActivity.NetworkListener networkListener;

    private EventBus() {
    }

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    /** Adds the subscriber; registering it again changes nothing. */
    public void register(Object subscriber) {
        if (subscriber != null) {
            subscribers.put(subscriber, Boolean.TRUE);
        }
    }

    public void setNetworkListener(BaseActivity.NetworkListener listener) {
        networkListener = listener;
    }

    /** Delivers the event (ignored when null) to the network listener and the subscribers. */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private void deliver(Object event) {
        if (event instanceof Boolean && networkListener != null) {
            networkListener.onNetworkChanged((Boolean) event);
        }
        List<Object> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (method.getName().equals("onEvent") && parameters.length == 1 && box(parameters[0]).isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        app.util.AppLogger.logException("EventBus", e);
                    }
                }
            }
        }
    }

    private static Class<?> box(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        return type;
    }
}
