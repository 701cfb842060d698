/*
 * Defines typed flags, each with a numeric id, a name and a default, that add themselves to the
 * shared FlagManager registry when constructed. Callers create a flag through the static factories
 * and read it with get(), which hands the flag to the shared value cache. Each typed subclass
 * implements resolve() by asking a FlagProvider for the value under the flag's name, default and
 * id. When that remote call throws RemoteException, resolve() returns the flag's default instead.
 */
package app.flags;

import android.os.RemoteException;

/**
 * @param <T> type of the underlying Flag value, such as String or Boolean
 */
@Deprecated
public abstract class Flag<T> {

    private final int flagId;
    private final String flagName;
    private final T defaultValue;

    /**
     * Runs for every flag, subclasses included, so each instance is appended to the registry as it
     * is built; nothing checks the id or name, so two flags with the same id are both kept.
     */
    private Flag(int flagId, String flagName, T defaultValue) {
        this.flagId = flagId;
        this.flagName = flagName;
        this.defaultValue = defaultValue;

        FlagManager.getRegistry().register(this);
    }

    /**
     * Creates a new boolean flag whose name, numeric key, and default value
     * correspond to the supplied parameters
     */
    @Deprecated
    public static BooleanFlag booleanFlag(int key, String name,
                                          Boolean defaultValue) {
        return new BooleanFlag(key, name, defaultValue);
    }

    /**
     * Creates a new integer flag whose name, numeric key, and default value
     * correspond to the supplied parameters
     */
    @Deprecated
    public static IntFlag intFlag(int key, String name, int defaultValue) {
        return new IntFlag(key, name, defaultValue);
    }

    /**
     * Creates a new long flag whose name, numeric key, and default value
     * correspond to the supplied parameters
     */
    @Deprecated
    public static LongFlag longFlag(int key, String name, long defaultValue) {
        return new LongFlag(key, name, defaultValue);
    }

    /**
     * Creates a new string flag whose name, numeric key, and default value
     * correspond to the supplied parameters
     */
    @Deprecated
    public static StringFlag stringFlag(int key, String name,
                                        String defaultValue) {
        return new StringFlag(key, name, defaultValue);
    }

    /**
     * Does not query the provider itself; it passes this flag to the shared FlagValueCache and
     * returns whatever the cache yields.
     */
    public T get() {
        return FlagManager.getCache().get(this);
    }

    /**
     * Implemented once per value type; each subclass returns the provider's value, or the default
     * on RemoteException.
     */
    protected abstract T resolve(FlagProvider flagProvider);

    public final String getFlagName() {
        return this.flagName;
    }

    @Deprecated
    public final int getFlagId() {
        return this.flagId;
    }

    public final T getDefaultValue() {
        return this.defaultValue;
    }

    @Deprecated
    public static class IntFlag extends Flag {

        public IntFlag(int flagId, String flagName, Integer defaultValue) {
            super(flagId, flagName, defaultValue);
        }

        private final Integer readValue(FlagProvider flagProvider) {
            try {
                // The boxed default is unboxed for the provider's primitive parameter, so a null
                // default throws NullPointerException here, which is not caught; only
                // RemoteException falls back to the default.
                return flagProvider.getIntFlagValue(getFlagName(),
                        (Integer) getDefaultValue(), getFlagId());
            } catch (RemoteException unused) {
                // A failed remote call yields the default, so RemoteException never leaves
                // resolve().
                return (Integer) getDefaultValue();
            }
        }

        @Override
        public final Object resolve(FlagProvider flagProvider) {
            return readValue(flagProvider);
        }
    }

    @Deprecated
    public static class LongFlag extends Flag {

        public LongFlag(int flagId, String flagName, Long defaultValue) {
            super(flagId, flagName, defaultValue);
        }

        private final Long readValue(FlagProvider flagProvider) {
            try {
                // Same unboxing as the int case: the Long default becomes a primitive long for the
                // call, and the result is boxed back.
                return flagProvider.getLongFlagValue(getFlagName(),
                        (Long) getDefaultValue(), getFlagId());
            } catch (RemoteException unused) {
                return (Long) getDefaultValue();
            }
        }

        @Override
        public final Object resolve(FlagProvider flagProvider) {
            return readValue(flagProvider);
        }
    }

    @Deprecated
    public static class StringFlag extends Flag {

        public StringFlag(int flagId, String flagName, String defaultValue) {
            super(flagId, flagName, defaultValue);
        }

        private final String readValue(FlagProvider flagProvider) {
            try {
                // String needs no unboxing, so a null default is passed to the provider as it is.
                return flagProvider.getStringFlagValue(getFlagName(),
                        (String) getDefaultValue(), getFlagId());
            } catch (RemoteException unused) {
                return (String) getDefaultValue();
            }
        }

        @Override
        public final Object resolve(FlagProvider flagProvider) {
            return readValue(flagProvider);
        }
    }

    @Deprecated
    public static class BooleanFlag extends Flag {

        public BooleanFlag(int flagId, String flagName, Boolean defaultValue) {
            super(flagId, flagName, defaultValue);
        }

        private final Boolean readValue(FlagProvider flagProvider) {
            try {
                // Mirrors the other types with a primitive boolean; the RemoteException fallback
                // returns the Boolean default.
                return flagProvider.getBooleanFlagValue(getFlagName(),
                        (Boolean) getDefaultValue(), getFlagId());
            } catch (RemoteException unused) {
                return (Boolean) getDefaultValue();
            }
        }

        @Override
        public final Object resolve(FlagProvider flagProvider) {
            return readValue(flagProvider);
        }
    }
}
