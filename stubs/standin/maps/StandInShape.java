/*
 * Stands in for: the Google Play services map renderer's shape objects (the delegates behind
 * Marker, Polyline, Circle, GroundOverlay). A plain renderer stand-in: keeps what the app draws;
 * draws nothing.
 * This file: what every shape keeps (id, tag, visibility, z-index, clickability, removal).
 */
package standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/** State common to the shapes the app adds to a {@link StandInMap}. */
public abstract class StandInShape {

    final StandInMap map;
    final String id;
    Object tag;
    boolean visible = true;
    float zIndex;
    boolean clickable;
    boolean removed;

    StandInShape(StandInMap map, String id) {
        this.map = map;
        this.id = id;
    }

    /** The delegate proxy the real model class wraps. */
    abstract Object delegate();

    /** This shape's own calls; {@link Proxies#UNHANDLED} for the common ones. */
    abstract Object onCall(String name, Object[] a) throws Exception;

    final Object call(String name, Object[] a) throws Exception {
        Object r = onCall(name, a);
        if (r != Proxies.UNHANDLED) return r;
        switch (name) {
            case "remove": removed = true; map.removed(this); return null;
            case "getId": return id;
            case "setVisible": visible = (Boolean) a[0]; return null;
            case "isVisible": return visible;
            case "setZIndex": zIndex = (Float) a[0]; return null;
            case "getZIndex": return zIndex;
            case "setClickable": clickable = (Boolean) a[0]; return null;
            case "isClickable": return clickable;
            case "zze": tag = a[0] == null ? null : ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null; // setTag
            case "zzk": return a.length == 0 ? ObjectWrapper.wrap(tag) : Proxies.UNHANDLED;                    // getTag
            case "zzj":
            case "zzb":
                if (a.length == 1) return a[0] == delegate();                                                  // equals
                if (a.length == 0) return System.identityHashCode(this);                                       // hashCode
                return Proxies.UNHANDLED;
            default: return Proxies.UNHANDLED;
        }
    }

    public String getId() { return id; }
    public Object getTag() { return tag; }
    public boolean isVisible() { return visible; }
    public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
    /** True once the app called remove() (or clear() on the map). */
    public boolean isRemoved() { return removed; }
    public StandInMap getMap() { return map; }
}
