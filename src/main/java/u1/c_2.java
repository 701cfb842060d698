package u1;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import g1.h_2;

import i1.v_2;

/**
 * Transcodes a Drawable to bytes by choosing the bitmap or the t1.c_2 transcoder from its runtime
 * type.
 */
public final class c_2 implements e_2<Drawable, byte[]> {
    private final j1.d_2 bitmapPool;
    private final e_2<Bitmap, byte[]> bitmapTranscoder;
    private final e_2<t1.c_2, byte[]> gifTranscoder;

    public c_2(
            j1.d_2 bitmapPool,
            e_2<Bitmap, byte[]> bitmapTranscoder,
            e_2<t1.c_2, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public v_2<byte[]> a(v_2<Drawable> input, h_2 options) {
        Drawable drawable = input.get();

        if (drawable instanceof BitmapDrawable) {
            // The bitmap is rewrapped with the pool before going to the bitmap transcoder.
            return bitmapTranscoder.a(p1.f_2.f(
                    ((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof t1.c_2) {
            return gifTranscoder.a(castToGif(input), options);
        } else {
            // Any other Drawable type yields null, so callers must handle a null result.
            return null;
        }
    }

    private static v_2<t1.c_2> castToGif(v_2<Drawable> toCast) {
        // This is safe because we're getting a Resource<Drawable> with a GifDrawable inside.
        return (v_2<t1.c_2>) (v_2) toCast;
    }
}
