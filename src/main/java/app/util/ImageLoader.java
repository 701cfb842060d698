package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry point to Glide: each method hands back Glide's RequestManager for the given
 * context, activity, fragment or view, so callers chain Glide's own load/placeholder/into calls.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    public static RequestManager withActivity(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager withFragment(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager fromActivity(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager fromContext(Context context) {
        return Glide.with(context);
    }
}
