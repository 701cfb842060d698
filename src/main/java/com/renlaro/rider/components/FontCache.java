package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import app.util.AppLogger;

/**
 * Loads the app's fonts from assets/fonts/ once each and hands the same Typeface to every view
 * that asks for it. A font that cannot be loaded leaves the view with its default typeface.
 */
public final class FontCache {

    private static final HashMap<String, Typeface> CACHE = new HashMap<>();

    private FontCache() {
    }

    public static synchronized Typeface get(Context context, String fontName) {
        Typeface typeface = CACHE.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                CACHE.put(fontName, typeface);
            } catch (RuntimeException e) {
                AppLogger.logException("FontCache", e);
            }
        }
        return typeface;
    }
}
