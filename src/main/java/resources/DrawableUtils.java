package resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable resource for a context, vector and tinted drawables included, through
 * AppCompatResources.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }
}
