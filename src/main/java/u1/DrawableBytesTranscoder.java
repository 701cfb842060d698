/*
 * Converts a loaded Drawable into a byte-array resource by handing it to one of the two
 * transcoders given to the constructor. A BitmapDrawable's bitmap is wrapped as a pool-backed
 * bitmap resource and sent to the bitmap transcoder. A GifDrawable's resource is passed to the GIF
 * transcoder as it is, and any other drawable yields null.
 */
package u1;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Transcodes a Drawable to bytes by choosing the bitmap or the GifDrawable transcoder from its runtime
 * type.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> input, Options options) {
        Drawable drawable = input.get();

        if (drawable instanceof BitmapDrawable) {
            // BitmapResource.obtain ties the bitmap to the pool, so releasing the result can
            // return it there; obtain gives null for a null bitmap.
            return bitmapTranscoder.transcode(BitmapResource.obtain(
                    ((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            // The same resource object is passed on under a narrower type, so releasing it
            // releases the same GifDrawable.
            return gifTranscoder.transcode(castToGif(input), options);
        } else {
            // Any other drawable class, such as a colour or vector drawable, gives null.
            return null;
        }
    }

    /**
     * Only the generic type changes; the instanceof check in transcode is what ensures the
     * contents are a GifDrawable.
     */
    private static Resource<GifDrawable> castToGif(Resource<Drawable> toCast) {
        // This is safe because we're getting a Resource<Drawable> with a GifDrawable inside.
        return (Resource<GifDrawable>) (Resource) toCast;
    }
}
