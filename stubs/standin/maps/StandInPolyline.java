/*
 * Stands in for: the Google Play services map renderer's polyline (play-services-maps'
 * com.google.android.gms.internal.maps.zzz, the IPolylineDelegate behind Polyline).
 * A plain renderer stand-in: keeps what the app draws; draws nothing.
 */
package standin.maps;

import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** A polyline the app drew: its points, width, colour and the rest of PolylineOptions. */
public final class StandInPolyline extends StandInShape {

    private final zzz delegate;
    List<LatLng> points;
    float width;
    int color;
    boolean geodesic;
    Cap startCap, endCap;
    int jointType;
    List<PatternItem> pattern;

    StandInPolyline(StandInMap map, String id, PolylineOptions o) {
        super(map, id);
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        color = o.getColor();
        zIndex = o.getZIndex();
        visible = o.isVisible();
        geodesic = o.isGeodesic();
        clickable = o.isClickable();
        startCap = o.getStartCap();
        endCap = o.getEndCap();
        jointType = o.getJointType();
        pattern = o.getPattern();
        delegate = Proxies.make(zzz.class, "StandInPolyline " + id, this::call);
    }

    @Override
    Object delegate() { return delegate; }

    @Override
    @SuppressWarnings("unchecked")
    Object onCall(String name, Object[] a) {
        switch (name) {
            case "setPoints": points = new ArrayList<>((List<LatLng>) a[0]); return null;
            case "getPoints": return new ArrayList<>(points);
            case "setWidth": width = (Float) a[0]; return null;
            case "getWidth": return width;
            case "setColor": color = (Integer) a[0]; return null;
            case "getColor": return color;
            case "setGeodesic": geodesic = (Boolean) a[0]; return null;
            case "isGeodesic": return geodesic;
            case "setStartCap": startCap = (Cap) a[0]; return null;
            case "getStartCap": return startCap;
            case "setEndCap": endCap = (Cap) a[0]; return null;
            case "getEndCap": return endCap;
            case "setJointType": jointType = (Integer) a[0]; return null;
            case "getJointType": return jointType;
            case "setPattern": pattern = (List<PatternItem>) a[0]; return null;
            case "getPattern": return pattern;
            default: return Proxies.UNHANDLED;
        }
    }

    /** A real Polyline over this one, equal to the one the app holds. */
    public Polyline polyline() { return new Polyline(delegate); }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getWidth() { return width; }
    public int getColor() { return color; }
    public boolean isGeodesic() { return geodesic; }
    public List<PatternItem> getPattern() { return pattern; }

    @Override
    public String toString() {
        return "Polyline " + id + " " + points.size() + " points width=" + width
                + " color=#" + Integer.toHexString(color) + (visible ? "" : " hidden") + (removed ? " removed" : "");
    }
}
