/*
 * Stands in for: the Google Play services map renderer's circle (play-services-maps'
 * com.google.android.gms.internal.maps.zzh, the ICircleDelegate behind Circle).
 * A plain renderer stand-in: keeps what the app draws; draws nothing.
 */
package standin.maps;

import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

/** A circle the app drew. */
public final class StandInCircle extends StandInShape {

    /**
     * Keeps the CircleOptions values and serves the ICircleDelegate getters and setters from them
     * through a proxy; setters only store, nothing is drawn, and circle() gives a Circle sharing
     * the delegate.
     */
    private final zzh delegate;
    LatLng center;
    double radius;
    float strokeWidth;
    int strokeColor, fillColor;
    List<PatternItem> strokePattern;

    StandInCircle(StandInMap map, String id, CircleOptions o) {
        super(map, id);
        center = o.getCenter();
        radius = o.getRadius();
        strokeWidth = o.getStrokeWidth();
        strokeColor = o.getStrokeColor();
        fillColor = o.getFillColor();
        strokePattern = o.getStrokePattern();
        zIndex = o.getZIndex();
        visible = o.isVisible();
        clickable = o.isClickable();
        delegate = Proxies.make(zzh.class, "StandInCircle " + id, this::call);
    }

    @Override
    Object delegate() { return delegate; }

    @Override
    @SuppressWarnings("unchecked")
    Object onCall(String name, Object[] a) {
        switch (name) {
            case "setCenter": center = (LatLng) a[0]; return null;
            case "getCenter": return center;
            case "setRadius": radius = (Double) a[0]; return null;
            case "getRadius": return radius;
            case "setStrokeWidth": strokeWidth = (Float) a[0]; return null;
            case "getStrokeWidth": return strokeWidth;
            case "setStrokeColor": strokeColor = (Integer) a[0]; return null;
            case "getStrokeColor": return strokeColor;
            case "setFillColor": fillColor = (Integer) a[0]; return null;
            case "getFillColor": return fillColor;
            case "setStrokePattern": strokePattern = (List<PatternItem>) a[0]; return null;
            case "getStrokePattern": return strokePattern;
            default: return Proxies.UNHANDLED;
        }
    }

    /** A real Circle over this one, equal to the one the app holds. */
    public Circle circle() { return new Circle(delegate); }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }

    @Override
    public String toString() {
        return "Circle " + id + " " + center + " r=" + radius + (removed ? " removed" : "");
    }
}
