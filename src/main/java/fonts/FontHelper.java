package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

import app.util.AppLogger;

/**
 * Makes one of the system's default typefaces (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) the app's
 * font from assets, so views that use that default draw in the app's font.
 */
public final class FontHelper {

    private FontHelper() {
    }

    /** Replaces the Typeface field of that name with the asset font; left as it was when either is missing. */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (RuntimeException | ReflectiveOperationException e) {
            AppLogger.logException("FontHelper", e);
        }
    }
}
