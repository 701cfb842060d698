package compat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Reads a colour or drawable resource with the given theme (null for none) on every API level,
 * through androidx ResourcesCompat.
 */
public final class ColorCompat {

    private ColorCompat() {
    }

    public static int getColor(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getColor(resources, id, theme);
    }

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }
}
