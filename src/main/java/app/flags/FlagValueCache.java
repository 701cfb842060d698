package app.flags;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each flag's value once it has been read, by flag name. No flag provider is bound here,
 * so a flag reads as its default value.
 */
public class FlagValueCache {
    private final Map<String, Object> values = new HashMap<>();

    /** Starts over: values read before are dropped and read again on the next get. */
    public synchronized void init(Context context) {
        values.clear();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Flag<T> flag) {
        if (!values.containsKey(flag.getFlagName())) {
            values.put(flag.getFlagName(), flag.getDefaultValue());
        }
        return (T) values.get(flag.getFlagName());
    }
}
