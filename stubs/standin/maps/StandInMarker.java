/*
 * Stands in for: the Google Play services map renderer's marker (play-services-maps'
 * com.google.android.gms.internal.maps.zzt, the IMarkerDelegate behind Marker).
 * A plain renderer stand-in: keeps what the app draws; draws nothing.
 */
package standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** A marker the app added: everything MarkerOptions and Marker's setters gave it. */
public final class StandInMarker extends StandInShape {

    private final zzt delegate;
    LatLng position;
    String title, snippet;
    StandInIcon icon;
    float anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV;
    float rotation, alpha;
    boolean draggable, flat, infoWindowShown;

    StandInMarker(StandInMap map, String id, MarkerOptions o) {
        super(map, id);
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = StandInIcon.of(o.getIcon());
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        infoWindowAnchorU = o.getInfoWindowAnchorU();
        infoWindowAnchorV = o.getInfoWindowAnchorV();
        rotation = o.getRotation();
        alpha = o.getAlpha();
        draggable = o.isDraggable();
        flat = o.isFlat();
        visible = o.isVisible();
        zIndex = o.getZIndex();
        clickable = true;
        delegate = Proxies.make(zzt.class, "StandInMarker " + id, this::call);
    }

    @Override
    Object delegate() { return delegate; }

    @Override
    Object onCall(String name, Object[] a) {
        switch (name) {
            case "setPosition": position = (LatLng) a[0]; return null;
            case "getPosition": return position;
            case "setTitle": title = (String) a[0]; return null;
            case "getTitle": return title;
            case "setSnippet": snippet = (String) a[0]; return null;
            case "getSnippet": return snippet;
            case "setDraggable": draggable = (Boolean) a[0]; return null;
            case "isDraggable": return draggable;
            // This stub only sets the flag, so it reports a shown info window even for a hidden
            // marker, and it leaves other markers' windows marked shown. Google Maps shows an info
            // window only for a visible marker, and only one at a time.
            case "showInfoWindow": infoWindowShown = true; return null;
            case "hideInfoWindow": infoWindowShown = false; return null;
            case "isInfoWindowShown": return infoWindowShown;
            case "zzg": icon = StandInIcon.of((IObjectWrapper) a[0]); return null; // setIcon (null: default marker)
            case "setAnchor": anchorU = (Float) a[0]; anchorV = (Float) a[1]; return null;
            case "setInfoWindowAnchor": infoWindowAnchorU = (Float) a[0]; infoWindowAnchorV = (Float) a[1]; return null;
            case "setFlat": flat = (Boolean) a[0]; return null;
            case "isFlat": return flat;
            case "setRotation": rotation = (Float) a[0]; return null;
            case "getRotation": return rotation;
            case "setAlpha": alpha = (Float) a[0]; return null;
            case "getAlpha": return alpha;
            default: return Proxies.UNHANDLED;
        }
    }

    zzt zzt() { return delegate; }

    /** A real Marker over this marker, equal to the one the app holds. */
    public Marker marker() { return new Marker(delegate); }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    /** The icon (null: the default marker). */
    public StandInIcon getIcon() { return icon; }
    public float getRotation() { return rotation; }
    public float getAlpha() { return alpha; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isFlat() { return flat; }
    public boolean isDraggable() { return draggable; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    @Override
    public String toString() {
        return "Marker " + id + " " + position + (title != null ? " \"" + title + "\"" : "")
                + " icon=" + icon + (visible ? "" : " hidden") + (removed ? " removed" : "");
    }
}
