/*
 * Stands in for: the Google Play services map renderer's BitmapDescriptorFactory side
 * (IBitmapDescriptorFactoryDelegate, play-services-maps' com.google.android.gms.internal.maps.zze).
 * A plain renderer stand-in: keeps what the app draws; draws nothing.
 * This file: what a BitmapDescriptor made by BitmapDescriptorFactory stands for.
 */
package standin.maps;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The image a BitmapDescriptor names: a drawable resource, a bitmap, an asset/file/path name, or
 * the default marker (optionally tinted by a hue). Nothing is decoded or drawn.
 */
public final class StandInIcon {

    public enum Kind { RESOURCE, BITMAP, ASSET, FILE, PATH, DEFAULT_MARKER }

    public final Kind kind;
    /** The drawable resource id (RESOURCE), else 0. */
    public final int resourceId;
    /** The bitmap (BITMAP), else null. */
    public final Bitmap bitmap;
    /** The asset name, file name or absolute path (ASSET, FILE, PATH), else null. */
    public final String name;
    /** The default marker's hue (DEFAULT_MARKER with a hue), else NaN. */
    public final float hue;

    private StandInIcon(Kind kind, int resourceId, Bitmap bitmap, String name, float hue) {
        this.kind = kind;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.name = name;
        this.hue = hue;
    }

    /** The icon behind a BitmapDescriptor made by the stand-in factory; null for null. */
    public static StandInIcon of(BitmapDescriptor descriptor) {
        return descriptor == null ? null : of(descriptor.zzb());
    }

    static StandInIcon of(IObjectWrapper wrapped) {
        if (wrapped == null) return null;
        Object o = ObjectWrapper.unwrap(wrapped);
        return o instanceof StandInIcon ? (StandInIcon) o : null;
    }

    /** Width / height of the image where known (a bitmap), else 1. */
    float aspectRatio() {
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            return bitmap.getWidth() / (float) bitmap.getHeight();
        }
        return 1f;
    }

    @Override
    public String toString() {
        switch (kind) {
            case RESOURCE: return "resource:" + resourceId;
            case BITMAP: return "bitmap:" + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight());
            case DEFAULT_MARKER: return Float.isNaN(hue) ? "defaultMarker" : "defaultMarker:" + hue;
            default: return kind.name().toLowerCase() + ":" + name;
        }
    }

    /** The factory delegate BitmapDescriptorFactory.zza(...) takes. */
    static zze factory() {
        return Proxies.make(zze.class, "StandInBitmapDescriptorFactory", (name, a) -> {
            StandInIcon icon;
            if (name.equals("zza") && a.length == 1 && a[0] instanceof Integer) {
                icon = new StandInIcon(Kind.RESOURCE, (Integer) a[0], null, null, Float.NaN);        // fromResource
            } else if (name.equals("zza") && a.length == 1 && a[0] instanceof String) {
                icon = new StandInIcon(Kind.ASSET, 0, null, (String) a[0], Float.NaN);               // fromAsset
            } else if (name.equals("zzb") && a.length == 1) {
                icon = new StandInIcon(Kind.FILE, 0, null, (String) a[0], Float.NaN);                // fromFile
            } else if (name.equals("zzc") && a.length == 1) {
                icon = new StandInIcon(Kind.PATH, 0, null, (String) a[0], Float.NaN);                // fromPath
            } else if (name.equals("zzi") && a.length == 0) {
                icon = new StandInIcon(Kind.DEFAULT_MARKER, 0, null, null, Float.NaN);               // defaultMarker()
            } else if (name.equals("zza") && a.length == 1 && a[0] instanceof Float) {
                icon = new StandInIcon(Kind.DEFAULT_MARKER, 0, null, null, (Float) a[0]);            // defaultMarker(hue)
            } else if (name.equals("zza") && a.length == 1 && (a[0] == null || a[0] instanceof Bitmap)) {
                icon = new StandInIcon(Kind.BITMAP, 0, (Bitmap) a[0], null, Float.NaN);              // fromBitmap
            } else {
                return Proxies.UNHANDLED;
            }
            return ObjectWrapper.wrap(icon);
        });
    }
}
