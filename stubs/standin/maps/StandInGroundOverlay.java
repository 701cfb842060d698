/*
 * Stands in for: the Google Play services map renderer's ground overlay (play-services-maps'
 * com.google.android.gms.internal.maps.zzk, the IGroundOverlayDelegate behind GroundOverlay).
 * A plain renderer stand-in: keeps what the app draws; draws nothing.
 */
package standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A ground overlay the app laid: its image, anchor position, size in metres (a height not given
 * follows the image's aspect ratio), bearing and transparency.
 */
public final class StandInGroundOverlay extends StandInShape {

    /**
     * Keeps a ground overlay's image, anchor, size in metres and bounds, serving
     * IGroundOverlayDelegate calls through a proxy; sizes and bounds are converted on a sphere of
     * radius 6371009 m, scaling longitude by the cosine of latitude, and a new image set through
     * zzf keeps the old height rather than refitting it to the new aspect ratio. Nothing is drawn.
     */
    private static final double EARTH_RADIUS_M = 6371009;

    private final zzk delegate;
    StandInIcon image;
    LatLng position;
    float width, height;
    LatLngBounds bounds;
    float bearing, transparency, anchorU, anchorV;

    StandInGroundOverlay(StandInMap map, String id, GroundOverlayOptions o) {
        super(map, id);
        image = StandInIcon.of(o.getImage());
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        bearing = o.getBearing();
        transparency = o.getTransparency();
        zIndex = o.getZIndex();
        visible = o.isVisible();
        clickable = o.isClickable();
        if (o.getBounds() != null) {
            fromBounds(o.getBounds());
        } else {
            position = o.getLocation();
            width = o.getWidth();
            height = o.getHeight();
            if (height <= 0) height = width / (image == null ? 1f : image.aspectRatio());
            bounds = boundsAround();
        }
        delegate = Proxies.make(zzk.class, "StandInGroundOverlay " + id, this::call);
    }

    private void fromBounds(LatLngBounds b) {
        bounds = b;
        position = b.getCenter();
        double dLat = Math.toRadians(b.northeast.latitude - b.southwest.latitude);
        double dLng = Math.toRadians(b.northeast.longitude - b.southwest.longitude);
        height = (float) (dLat * EARTH_RADIUS_M);
        width = (float) (dLng * EARTH_RADIUS_M * Math.cos(Math.toRadians(position.latitude)));
    }

    /** The bounds of a width x height rectangle anchored at position (bearing 0). */
    private LatLngBounds boundsAround() {
        if (position == null) return null;
        double mPerDegLat = Math.toRadians(1) * EARTH_RADIUS_M;
        double mPerDegLng = mPerDegLat * Math.cos(Math.toRadians(position.latitude));
        double west = position.longitude - anchorU * width / mPerDegLng;
        double north = position.latitude + anchorV * height / mPerDegLat;
        return new LatLngBounds(new LatLng(north - height / mPerDegLat, west),
                new LatLng(north, west + width / mPerDegLng));
    }

    @Override
    Object delegate() { return delegate; }

    @Override
    Object onCall(String name, Object[] a) {
        switch (name) {
            case "setPosition": position = (LatLng) a[0]; bounds = boundsAround(); return null;
            case "getPosition": return position;
            case "setDimensions":
                width = (Float) a[0];
                height = width / (image == null ? 1f : image.aspectRatio());
                bounds = boundsAround();
                return null;
            case "zza":                                                              // setDimensions(w, h)
                if (a.length != 2) return Proxies.UNHANDLED;
                width = (Float) a[0];
                height = (Float) a[1];
                bounds = boundsAround();
                return null;
            case "getWidth": return width;
            case "getHeight": return height;
            case "setPositionFromBounds": fromBounds((LatLngBounds) a[0]); return null;
            case "getBounds": return bounds;
            case "setBearing": bearing = (Float) a[0]; return null;
            case "getBearing": return bearing;
            case "setTransparency": transparency = (Float) a[0]; return null;
            case "getTransparency": return transparency;
            case "zzf": image = StandInIcon.of((IObjectWrapper) a[0]); return null;   // setImage
            default: return Proxies.UNHANDLED;
        }
    }

    /** A real GroundOverlay over this one, equal to the one the app holds. */
    public GroundOverlay groundOverlay() { return new GroundOverlay(delegate); }

    public StandInIcon getImage() { return image; }
    public LatLng getPosition() { return position; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public LatLngBounds getBounds() { return bounds; }
    public float getBearing() { return bearing; }
    public float getTransparency() { return transparency; }

    @Override
    public String toString() {
        return "GroundOverlay " + id + " " + position + " " + width + "x" + height + "m image=" + image
                + " transparency=" + transparency + (removed ? " removed" : "");
    }
}
