package imaging;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Shared Glide settings of the image lists: the disk cache strategy the lists load with (every
 * name below is the same strategy, which keeps both the source and the decoded image) and the
 * cross-fade the search lists show when an image arrives.
 */
public final class ImageOptions {

    public static final DiskCacheStrategy DEFAULT = DiskCacheStrategy.ALL;
    public static final DiskCacheStrategy defaultOptions = DEFAULT;
    public static final DiskCacheStrategy diskCache = DEFAULT;

    public static final DrawableTransitionOptions CROSS_FADE = DrawableTransitionOptions.withCrossFade();

    private ImageOptions() {
    }
}
