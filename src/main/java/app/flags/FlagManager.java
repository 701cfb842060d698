/*
 * Holds one process-wide FlagManager, created when the class initializes, that owns the single
 * flag registry and value cache; the static getters reach both through that instance, read under
 * the same class lock that published it.
 */
package app.flags;

public final class FlagManager {
    private static FlagManager instance;

    private final FlagRegistry registry = new FlagRegistry();
    private final FlagValueCache cache = new FlagValueCache();

    static {
        FlagManager manager = new FlagManager();
        synchronized (FlagManager.class) {
            instance = manager;
        }
    }

    private FlagManager() {}

    public static FlagRegistry getRegistry() {
        return getInstance().registry;
    }

    private static FlagManager getInstance() {
        synchronized (FlagManager.class) {
            return instance;
        }
    }

    public static FlagValueCache getCache() {
        return getInstance().cache;
    }
}
