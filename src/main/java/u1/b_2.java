package u1;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import b2.j_2;

import g1.h_2;

import i1.v_2;

import p1.b0_2;

/**
 * Turns a Bitmap resource into a BitmapDrawable one using the Resources given at construction.
 */
public class b_2
        implements e_2<Bitmap, BitmapDrawable> {

    private final Resources resources;

    public b_2(Resources resources) {
        this.resources = j_2.d(resources);
    }

    @Override
    public v_2<BitmapDrawable> a(v_2<Bitmap> input, h_2 options) {
        return b0_2.f(resources, input);
    }
}
