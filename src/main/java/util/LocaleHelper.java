package util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Puts the app in the user's chosen language: wraps a screen's base context in a configuration
 * with that locale (and its text direction) and makes it the default locale.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** The context in the given language code ("en", "am", ...); the context itself when none is set. */
    public static Context setLocale(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
