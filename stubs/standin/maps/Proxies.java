/*
 * Stands in for: the Google Play services map renderer (the remote side of play-services-maps'
 * binder interfaces). A plain renderer stand-in: keeps what the app draws; draws nothing.
 * This file: the java.lang.reflect.Proxy plumbing shared by the stand-in delegates.
 */
package standin.maps;

import java.lang.reflect.Proxy;

/** Builds a proxy of a Play services delegate interface that routes each call by name. */
final class Proxies {

    /** Marks a call the handler does not know; the proxy then answers the return type's default. */
    static final Object UNHANDLED = new Object();

    interface Calls {
        Object call(String name, Object[] args) throws Exception;
    }

    private Proxies() {
    }

    static <T> T make(Class<T> type, final String label, final Calls calls) {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> {
                    Object[] a = args == null ? new Object[0] : args;
                    String name = method.getName();
                    if (method.getDeclaringClass() == Object.class) {
                        switch (name) {
                            case "equals": return self == a[0];
                            case "hashCode": return System.identityHashCode(self);
                            default: return label;
                        }
                    }
                    if (name.equals("asBinder") && a.length == 0) {
                        return null;
                    }
                    Object result = calls.call(name, a);
                    if (result == UNHANDLED) result = null;
                    return result != null ? result : defaultOf(method.getReturnType());
                });
        return type.cast(proxy);
    }

    static Object defaultOf(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        return (char) 0;
    }
}
