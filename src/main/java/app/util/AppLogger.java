package app.util;

import android.util.Log;

/**
 * The app's logging facade: every screen logs its server replies and caught exceptions through it,
 * under several method names (log/d/debug/logDebug for debug lines, logInfo for replies,
 * logWarning/warn for warnings, and the error family for exceptions). All go to android.util.Log.
 */
public final class AppLogger {

    private AppLogger() {
    }

    private static String text(Object message) {
        return message == null ? "null" : String.valueOf(message);
    }

    private static String tag(String tag) {
        return tag == null ? "AppLogger" : tag;
    }

    // ---- debug lines ----

    public static void log(String tag, String message) {
        Log.d(tag(tag), text(message));
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    // ---- information ----

    public static void logInfo(String tag, String message) {
        Log.i(tag(tag), text(message));
    }

    // ---- warnings ----

    public static void logWarning(String tag, Throwable throwable) {
        Log.w(tag(tag), text(throwable == null ? null : throwable.getMessage()), throwable);
    }

    public static void warn(String tag, Throwable throwable) {
        logWarning(tag, throwable);
    }

    // ---- errors and caught exceptions ----

    public static void logException(String tag, Throwable throwable) {
        Log.e(tag(tag), text(throwable == null ? null : throwable.getMessage()), throwable);
    }

    public static void logError(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void error(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void e(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void handleException(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void handleThrowable(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void handleJsonException(String tag, Throwable throwable) {
        logException(tag, throwable);
    }
}
