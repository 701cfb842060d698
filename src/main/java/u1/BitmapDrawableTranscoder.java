/*
 * Turns a decoded Bitmap resource into a BitmapDrawable resource built with the Resources held
 * since construction.
 */
package u1;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Turns a Bitmap resource into a BitmapDrawable one using the Resources given at construction.
 */
public class BitmapDrawableTranscoder
        implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // Glide's checkNotNull throws at once on null, so a missing Resources fails here rather
        // than on the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> input, Options options) {
        // The input resource is wrapped, not copied; obtain returns null when the input is null.
        return LazyBitmapDrawableResource.obtain(resources, input);
    }
}
