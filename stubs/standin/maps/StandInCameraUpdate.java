/*
 * Stands in for: the Google Play services map renderer's CameraUpdateFactory side
 * (play-services-maps' ICameraUpdateFactoryDelegate). A plain renderer stand-in: keeps what the
 * app draws; draws nothing.
 * This file: what a CameraUpdate made by CameraUpdateFactory stands for, and how it moves a camera.
 */
package standin.maps;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * One camera change as CameraUpdateFactory describes it. {@link #apply} computes the camera it
 * leads to, in Web Mercator with 256 dp world tiles, as the map would.
 */
public final class StandInCameraUpdate {

    /**
     * Holds one CameraUpdateFactory change: factory() is the delegate proxy that builds one per
     * factory call and wraps it in an ObjectWrapper, of(...) unwraps a CameraUpdate back to it,
     * and apply turns it into the resulting CameraPosition, clamped to the zoom limits; a factory
     * call it does not match gives a null wrapper.
     */
    public enum Kind {
        ZOOM_IN, ZOOM_OUT, SCROLL_BY, ZOOM_TO, ZOOM_BY, NEW_CAMERA_POSITION, NEW_LAT_LNG,
        NEW_LAT_LNG_ZOOM, NEW_LAT_LNG_BOUNDS
    }

    public final Kind kind;
    /** The target (NEW_LAT_LNG, NEW_LAT_LNG_ZOOM). */
    public final LatLng latLng;
    /** The zoom (ZOOM_TO, NEW_LAT_LNG_ZOOM) or zoom step (ZOOM_BY); else NaN. */
    public final float zoom;
    /** NEW_CAMERA_POSITION's camera. */
    public final CameraPosition cameraPosition;
    /** NEW_LAT_LNG_BOUNDS's bounds, padding (px) and, if given, the size (px) to fit them in (else 0). */
    public final LatLngBounds bounds;
    public final int padding, width, height;
    /** SCROLL_BY's pixels. */
    public final float scrollX, scrollY;
    /** ZOOM_BY's focus point in px, or null. */
    public final Point focus;

    private StandInCameraUpdate(Kind kind, LatLng latLng, float zoom, CameraPosition cameraPosition,
                                LatLngBounds bounds, int padding, int width, int height,
                                float scrollX, float scrollY, Point focus) {
        this.kind = kind;
        this.latLng = latLng;
        this.zoom = zoom;
        this.cameraPosition = cameraPosition;
        this.bounds = bounds;
        this.padding = padding;
        this.width = width;
        this.height = height;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.focus = focus;
    }

    private static StandInCameraUpdate of(Kind kind) {
        return new StandInCameraUpdate(kind, null, Float.NaN, null, null, 0, 0, 0, 0, 0, null);
    }

    /** A move to a target (as CameraUpdateFactory.newLatLng). */
    static StandInCameraUpdate toLatLng(LatLng target) {
        return new StandInCameraUpdate(Kind.NEW_LAT_LNG, target, Float.NaN, null, null, 0, 0, 0, 0, 0, null);
    }

    /** The update behind a CameraUpdate made by the stand-in factory, or null. */
    public static StandInCameraUpdate of(CameraUpdate update) {
        return update == null ? null : of(update.zzb());
    }

    static StandInCameraUpdate of(IObjectWrapper wrapped) {
        if (wrapped == null) return null;
        Object o = ObjectWrapper.unwrap(wrapped);
        return o instanceof StandInCameraUpdate ? (StandInCameraUpdate) o : null;
    }

    /**
     * The camera this update leads to from {@code from}, on a map view of the given size (px, after
     * padding) and density, kept between the zoom limits.
     */
    CameraPosition apply(CameraPosition from, int viewWidthPx, int viewHeightPx, float density,
                         float minZoom, float maxZoom) {
        LatLng target = from.target;
        float z = from.zoom, tilt = from.tilt, bearing = from.bearing;
        switch (kind) {
            case ZOOM_IN: z += 1; break;
            case ZOOM_OUT: z -= 1; break;
            case ZOOM_TO: z = zoom; break;
            case ZOOM_BY: {
                float to = clamp(z + zoom, minZoom, maxZoom);
                if (focus != null) {
                    // The focus point keeps its place on screen: the target moves toward it.
                    double k = 1 - Math.pow(2, z - to);
                    target = scroll(target, z, density, (focus.x - viewWidthPx / 2f) * k,
                            (focus.y - viewHeightPx / 2f) * k);
                }
                z = to;
                break;
            }
            // Screen pixels are taken as north-up here, ignoring bearing and tilt, whereas a
            // rotated or tilted map scrolls along its screen axes; the focus shift for ZOOM_BY
            // above does the same.
            case SCROLL_BY: target = scroll(target, z, density, scrollX, scrollY); break;
            case NEW_LAT_LNG: target = latLng; break;
            case NEW_LAT_LNG_ZOOM: target = latLng; z = zoom; break;
            case NEW_CAMERA_POSITION:
                target = cameraPosition.target; z = cameraPosition.zoom;
                tilt = cameraPosition.tilt; bearing = cameraPosition.bearing;
                break;
            case NEW_LAT_LNG_BOUNDS: {
                // A zero view size does not throw here; Maps throws IllegalStateException for
                // newLatLngBounds without a size before the map has had layout, while this falls
                // back to a 1 px box.
                int w = (width > 0 ? width : viewWidthPx) - 2 * padding;
                int h = (height > 0 ? height : viewHeightPx) - 2 * padding;
                double yN = mercatorY(bounds.northeast.latitude), yS = mercatorY(bounds.southwest.latitude);
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) lngSpan += 360;
                double worldDp = 256;
                double zw = lngSpan <= 0 ? maxZoom : log2((Math.max(w, 1) / density) / (worldDp * lngSpan / 360));
                double zh = yN - yS <= 0 ? maxZoom : log2((Math.max(h, 1) / density) / (worldDp * (yN - yS) / (2 * Math.PI)));
                z = (float) Math.min(zw, zh);
                double lng = bounds.southwest.longitude + lngSpan / 2;
                if (lng > 180) lng -= 360;
                target = new LatLng(Math.toDegrees(Math.atan(Math.sinh((yN + yS) / 2))), lng);
                tilt = 0;
                bearing = 0;
                break;
            }
            default: break;
        }
        return new CameraPosition(target, clamp(z, minZoom, maxZoom), tilt, bearing);
    }

    private static float clamp(float z, float min, float max) {
        return Math.max(min, Math.min(max, z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    static double mercatorY(double latDeg) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latDeg)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    /** The target moved by (dx, dy) px at zoom z. */
    private static LatLng scroll(LatLng target, float z, float density, double dx, double dy) {
        double worldPx = 256 * Math.pow(2, z) * density;
        double lng = target.longitude + dx / worldPx * 360;
        double y = mercatorY(target.latitude) - dy / worldPx * 2 * Math.PI;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(y))), lng);
    }

    @Override
    public String toString() {
        switch (kind) {
            case NEW_LAT_LNG: return "newLatLng(" + latLng + ")";
            case NEW_LAT_LNG_ZOOM: return "newLatLngZoom(" + latLng + ", " + zoom + ")";
            case NEW_CAMERA_POSITION: return "newCameraPosition(" + cameraPosition + ")";
            case NEW_LAT_LNG_BOUNDS: return "newLatLngBounds(" + bounds + ", " + padding + ")";
            case ZOOM_TO: return "zoomTo(" + zoom + ")";
            case ZOOM_BY: return "zoomBy(" + zoom + ")";
            case SCROLL_BY: return "scrollBy(" + scrollX + ", " + scrollY + ")";
            default: return kind.name();
        }
    }

    /** The factory delegate CameraUpdateFactory.zza(...) takes. */
    static ICameraUpdateFactoryDelegate factory() {
        return Proxies.make(ICameraUpdateFactoryDelegate.class, "StandInCameraUpdateFactory", (name, a) -> {
            StandInCameraUpdate u;
            switch (name) {
                case "zoomIn": u = of(Kind.ZOOM_IN); break;
                case "zoomOut": u = of(Kind.ZOOM_OUT); break;
                case "scrollBy":
                    u = new StandInCameraUpdate(Kind.SCROLL_BY, null, Float.NaN, null, null, 0, 0, 0,
                            (Float) a[0], (Float) a[1], null);
                    break;
                case "zoomTo":
                    u = new StandInCameraUpdate(Kind.ZOOM_TO, null, (Float) a[0], null, null, 0, 0, 0, 0, 0, null);
                    break;
                case "zoomBy":
                    u = new StandInCameraUpdate(Kind.ZOOM_BY, null, (Float) a[0], null, null, 0, 0, 0, 0, 0, null);
                    break;
                case "zoomByWithFocus":
                    u = new StandInCameraUpdate(Kind.ZOOM_BY, null, (Float) a[0], null, null, 0, 0, 0, 0, 0,
                            new Point((Integer) a[1], (Integer) a[2]));
                    break;
                case "newCameraPosition":
                    u = new StandInCameraUpdate(Kind.NEW_CAMERA_POSITION, null, Float.NaN, (CameraPosition) a[0],
                            null, 0, 0, 0, 0, 0, null);
                    break;
                case "newLatLng":
                    u = new StandInCameraUpdate(Kind.NEW_LAT_LNG, (LatLng) a[0], Float.NaN, null, null, 0, 0, 0, 0, 0, null);
                    break;
                case "newLatLngZoom":
                    u = new StandInCameraUpdate(Kind.NEW_LAT_LNG_ZOOM, (LatLng) a[0], (Float) a[1], null, null,
                            0, 0, 0, 0, 0, null);
                    break;
                case "newLatLngBounds":
                    u = new StandInCameraUpdate(Kind.NEW_LAT_LNG_BOUNDS, null, Float.NaN, null, (LatLngBounds) a[0],
                            (Integer) a[1], 0, 0, 0, 0, null);
                    break;
                case "newLatLngBoundsWithSize":
                    u = new StandInCameraUpdate(Kind.NEW_LAT_LNG_BOUNDS, null, Float.NaN, null, (LatLngBounds) a[0],
                            (Integer) a[3], (Integer) a[1], (Integer) a[2], 0, 0, null);
                    break;
                default:
                    return Proxies.UNHANDLED;
            }
            return ObjectWrapper.wrap(u);
        });
    }
}
