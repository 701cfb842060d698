/*
 * Stands in for: the Google Play services map renderer behind com.google.android.gms.maps.GoogleMap
 * (play-services-maps' IGoogleMapDelegate, and the delegates CameraUpdateFactory and
 * BitmapDescriptorFactory need before they work). Play services is not on this host, so nothing
 * would create them. A plain renderer stand-in: keeps what the app draws; draws nothing.
 *
 * Use: StandInMap.create() gives a map whose getGoogleMap() is a real GoogleMap over a
 * java.lang.reflect.Proxy delegate; StandInMap.of(googleMap) finds the state again. The MapView
 * shadow of the tests hands such a map to getMapAsync callbacks.
 */
package standin.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One map's state: the shapes on it, the camera, map type, padding, UI settings, the listeners the
 * app set (so a test can fire them), and every camera change the app asked for.
 *
 * Camera updates take effect at once. When a programmatic move changes the camera, the map posts
 * onCameraMoveStarted(REASON_DEVELOPER_ANIMATION), onCameraMove and onCameraIdle on the main looper,
 * as a real map reports its moves (a move to where the camera already is reports nothing);
 * {@link #setCameraEventsOnMoves(boolean)} turns that off. An animation's callback gets onFinish.
 */
public final class StandInMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private static final Map<GoogleMap, StandInMap> BY_MAP = Collections.synchronizedMap(new WeakHashMap<>());

    private final IGoogleMapDelegate delegate;
    private final GoogleMap googleMap;
    private final StandInUiSettings uiSettings = new StandInUiSettings();

    private final List<StandInMarker> markers = new CopyOnWriteArrayList<>();
    private final List<StandInPolyline> polylines = new CopyOnWriteArrayList<>();
    private final List<StandInCircle> circles = new CopyOnWriteArrayList<>();
    private final List<StandInGroundOverlay> groundOverlays = new CopyOnWriteArrayList<>();
    private final List<CameraChange> cameraChanges = new CopyOnWriteArrayList<>();
    private final Map<String, Object> listeners = Collections.synchronizedMap(new HashMap<>());
    private int nextMarker, nextPolyline, nextCircle, nextGroundOverlay;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private final int[] padding = new int[4];
    private boolean myLocationEnabled, trafficEnabled, indoorEnabled = true, buildingsEnabled = true;
    private float minZoomPreference = MIN_ZOOM, maxZoomPreference = MAX_ZOOM;
    private LatLngBounds cameraTargetBounds;
    private MapStyleOptions mapStyle;
    private String contentDescription;
    private boolean cameraEventsOnMoves = true;
    private WeakReference<View> view = new WeakReference<>(null);

    /** A camera change the app asked for: the update, whether animated, and the camera before/after. */
    public static final class CameraChange {
        public final StandInCameraUpdate update;
        public final boolean animated;
        public final CameraPosition before, after;

        CameraChange(StandInCameraUpdate update, boolean animated, CameraPosition before, CameraPosition after) {
            this.update = update;
            this.animated = animated;
            this.before = before;
            this.after = after;
        }

        @Override
        public String toString() {
            return (animated ? "animate " : "move ") + update + " -> " + after;
        }
    }

    private StandInMap() {
        delegate = Proxies.make(IGoogleMapDelegate.class, "StandInGoogleMapDelegate", this::call);
        googleMap = new GoogleMap(delegate);
        BY_MAP.put(googleMap, this);
    }

    /**
     * Gives CameraUpdateFactory and BitmapDescriptorFactory their stand-in delegates, as the map
     * runtime does when a map view is created. Safe to call more than once.
     */
    public static void install() {
        CameraUpdateFactory.zza(StandInCameraUpdate.factory());
        BitmapDescriptorFactory.zza(StandInIcon.factory());
    }

    /** A new empty map (installs the factories first). */
    public static StandInMap create() {
        install();
        return new StandInMap();
    }

    /** The stand-in state behind a GoogleMap this class made, or null. */
    public static StandInMap of(GoogleMap map) {
        return map == null ? null : BY_MAP.get(map);
    }

    /** The map view whose size newLatLngBounds fits into (else the display's size). */
    public StandInMap attachView(View mapView) {
        view = new WeakReference<>(mapView);
        return this;
    }

    public GoogleMap getGoogleMap() { return googleMap; }

    // ---------------------------------------------------------------- the delegate

    private Object call(String name, Object[] a) {
        switch (name) {
            case "getCameraPosition": return camera;
            case "getMaxZoomLevel": return MAX_ZOOM;
            case "getMinZoomLevel": return MIN_ZOOM;
            case "moveCamera": moveCamera((IObjectWrapper) a[0], false, null); return null;
            case "animateCamera": moveCamera((IObjectWrapper) a[0], true, null); return null;
            case "animateCameraWithCallback":
                moveCamera((IObjectWrapper) a[0], true, (com.google.android.gms.maps.internal.zzc) a[1]);
                return null;
            case "animateCameraWithDurationAndCallback":
                moveCamera((IObjectWrapper) a[0], true, (com.google.android.gms.maps.internal.zzc) a[2]);
                return null;
            case "stopAnimation": return null;
            case "addMarker": {
                StandInMarker m = new StandInMarker(this, "m" + nextMarker++, (MarkerOptions) a[0]);
                markers.add(m);
                return m.zzt();
            }
            case "addPolyline": {
                StandInPolyline p = new StandInPolyline(this, "pl" + nextPolyline++, (PolylineOptions) a[0]);
                polylines.add(p);
                return p.delegate();
            }
            case "addCircle": {
                StandInCircle c = new StandInCircle(this, "ci" + nextCircle++, (CircleOptions) a[0]);
                circles.add(c);
                return c.delegate();
            }
            case "addGroundOverlay": {
                StandInGroundOverlay g = new StandInGroundOverlay(this, "go" + nextGroundOverlay++,
                        (GroundOverlayOptions) a[0]);
                groundOverlays.add(g);
                return g.delegate();
            }
            case "clear": clear(); return null;
            case "getMapType": return mapType;
            case "setMapType": mapType = (Integer) a[0]; return null;
            case "isTrafficEnabled": return trafficEnabled;
            case "setTrafficEnabled": trafficEnabled = (Boolean) a[0]; return null;
            case "isIndoorEnabled": return indoorEnabled;
            case "setIndoorEnabled": indoorEnabled = (Boolean) a[0]; return true;
            case "isMyLocationEnabled": return myLocationEnabled;
            case "setMyLocationEnabled": myLocationEnabled = (Boolean) a[0]; return null;
            case "isBuildingsEnabled": return buildingsEnabled;
            case "setBuildingsEnabled": buildingsEnabled = (Boolean) a[0]; return null;
            case "getUiSettings": return uiSettings.delegate;
            case "setPadding":
                for (int i = 0; i < 4; i++) padding[i] = (Integer) a[i];
                return null;
            case "setContentDescription": contentDescription = (String) a[0]; return null;
            case "setMinZoomPreference": minZoomPreference = (Float) a[0]; return null;
            case "setMaxZoomPreference": maxZoomPreference = (Float) a[0]; return null;
            case "resetMinMaxZoomPreference": minZoomPreference = MIN_ZOOM; maxZoomPreference = MAX_ZOOM; return null;
            case "setLatLngBoundsForCameraTarget": cameraTargetBounds = (LatLngBounds) a[0]; return null;
            case "setMapStyle": mapStyle = (MapStyleOptions) a[0]; return true;
            case "setOnMapLoadedCallback":
                listeners.put(name, a[0]);
                if (a[0] != null) post(this::fireMapLoaded);
                return null;
            default:
                if (name.startsWith("set") && (name.endsWith("Listener") || name.equals("setInfoWindowAdapter")
                        || name.equals("setLocationSource")) && a.length == 1) {
                    listeners.put(name, a[0]);
                    return null;
                }
                // Lifecycle calls, snapshots, projection, polygons and tiles: nothing here.
                return Proxies.UNHANDLED;
        }
    }

    private void moveCamera(IObjectWrapper wrapped, boolean animated,
                            final com.google.android.gms.maps.internal.zzc callback) {
        StandInCameraUpdate update = StandInCameraUpdate.of(wrapped);
        if (update == null) {
            throw new IllegalArgumentException("not a CameraUpdate of the stand-in CameraUpdateFactory");
        }
        apply(update, animated);
        if (callback != null) {
            post(() -> {
                try {
                    callback.onFinish();
                } catch (android.os.RemoteException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    private void apply(StandInCameraUpdate update, boolean animated) {
        CameraPosition before = camera;
        View v = view.get();
        DisplayMetrics dm = (v != null ? v.getResources() : Resources.getSystem()).getDisplayMetrics();
        int w = v != null ? v.getWidth() : 0, h = v != null ? v.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        w = Math.max(1, w - padding[0] - padding[2]);
        h = Math.max(1, h - padding[1] - padding[3]);
        CameraPosition after = update.apply(before, w, h, dm.density,
                Math.max(MIN_ZOOM, minZoomPreference), Math.min(MAX_ZOOM, maxZoomPreference));
        if (cameraTargetBounds != null && !cameraTargetBounds.contains(after.target)) {
            LatLng t = after.target;
            LatLng sw = cameraTargetBounds.southwest, ne = cameraTargetBounds.northeast;
            after = new CameraPosition(new LatLng(Math.max(sw.latitude, Math.min(ne.latitude, t.latitude)),
                    Math.max(sw.longitude, Math.min(ne.longitude, t.longitude))), after.zoom, after.tilt, after.bearing);
        }
        camera = after;
        cameraChanges.add(new CameraChange(update, animated, before, after));
        if (cameraEventsOnMoves && !after.equals(before)) {
            post(() -> fireCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
            post(this::fireCameraMove);
            post(this::fireCameraIdle);
        }
    }

    private void clear() {
        for (StandInShape s : allShapes()) {
            s.removed = true;
        }
        markers.clear();
        polylines.clear();
        circles.clear();
        groundOverlays.clear();
    }

    private List<StandInShape> allShapes() {
        List<StandInShape> all = new ArrayList<>(markers);
        all.addAll(polylines);
        all.addAll(circles);
        all.addAll(groundOverlays);
        return all;
    }

    void removed(StandInShape shape) {
        markers.remove(shape);
        polylines.remove(shape);
        circles.remove(shape);
        groundOverlays.remove(shape);
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    // ---------------------------------------------------------------- what the app set

    /** The markers on the map now, in the order added. */
    public List<StandInMarker> getMarkers() { return new ArrayList<>(markers); }
    public List<StandInPolyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<StandInCircle> getCircles() { return new ArrayList<>(circles); }
    public List<StandInGroundOverlay> getGroundOverlays() { return new ArrayList<>(groundOverlays); }

    /** The stand-in marker behind a Marker the app holds (also once removed), or null. */
    public StandInMarker find(Marker marker) {
        if (marker == null) return null;
        for (StandInMarker m : markers) {
            if (m.marker().equals(marker)) return m;
        }
        return null;
    }

    /** The first marker on the map with this title, or null. */
    public StandInMarker findMarkerByTitle(String title) {
        for (StandInMarker m : markers) {
            if (title == null ? m.title == null : title.equals(m.title)) return m;
        }
        return null;
    }

    public CameraPosition getCameraPosition() { return camera; }
    /** Every camera change the app asked for, oldest first. */
    public List<CameraChange> getCameraChanges() { return new ArrayList<>(cameraChanges); }
    public CameraChange getLastCameraChange() {
        return cameraChanges.isEmpty() ? null : cameraChanges.get(cameraChanges.size() - 1);
    }
    public StandInUiSettings getUiSettings() { return uiSettings; }
    public int getMapType() { return mapType; }
    /** left, top, right, bottom in px. */
    public int[] getPadding() { return padding.clone(); }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public boolean isBuildingsEnabled() { return buildingsEnabled; }
    public boolean isIndoorEnabled() { return indoorEnabled; }
    public float getMinZoomPreference() { return minZoomPreference; }
    public float getMaxZoomPreference() { return maxZoomPreference; }
    public LatLngBounds getLatLngBoundsForCameraTarget() { return cameraTargetBounds; }
    public MapStyleOptions getMapStyle() { return mapStyle; }
    public String getContentDescription() { return contentDescription; }

    /** Whether the app set a listener by that GoogleMap setter's name, e.g. "setOnCameraIdleListener". */
    public boolean hasListener(String setterName) { return listeners.get(setterName) != null; }

    public void setCameraEventsOnMoves(boolean on) { cameraEventsOnMoves = on; }

    // ---------------------------------------------------------------- the user and the renderer, for tests

    private interface RemoteCall<T> {
        void call(T listener) throws android.os.RemoteException;
    }

    private <T> boolean fire(String setterName, RemoteCall<T> call) {
        @SuppressWarnings("unchecked")
        T l = (T) listeners.get(setterName);
        if (l == null) return false;
        try {
            call.call(l);
        } catch (android.os.RemoteException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public void fireCameraMoveStarted(int reason) {
        fire("setOnCameraMoveStartedListener",
                (com.google.android.gms.maps.internal.zzt l) -> l.onCameraMoveStarted(reason));
    }

    public void fireCameraMove() {
        fire("setOnCameraMoveListener", (com.google.android.gms.maps.internal.zzr l) -> l.onCameraMove());
        fire("setOnCameraChangeListener", (com.google.android.gms.maps.internal.zzl l) -> l.onCameraChange(camera));
    }

    public void fireCameraMoveCanceled() {
        fire("setOnCameraMoveCanceledListener", (com.google.android.gms.maps.internal.zzp l) -> l.onCameraMoveCanceled());
    }

    public void fireCameraIdle() {
        fire("setOnCameraIdleListener", (com.google.android.gms.maps.internal.zzn l) -> l.onCameraIdle());
    }

    public void fireMapLoaded() {
        fire("setOnMapLoadedCallback", (com.google.android.gms.maps.internal.zzal l) -> l.onMapLoaded());
    }

    /**
     * The user drags the map so the camera's target is {@code target}: the camera moves there and
     * onCameraMoveStarted(REASON_GESTURE), onCameraMove and onCameraIdle fire now.
     */
    public void dragCameraTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        fireCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        fireCameraMove();
        fireCameraIdle();
    }

    /**
     * The user taps a marker. The app's OnMarkerClickListener runs; if there is none or it returns
     * false, the map does its default: shows the marker's info window (if it has a title) and
     * moves the camera to it. Returns what the listener returned (false without one).
     */
    public boolean clickMarker(StandInMarker marker) {
        final boolean[] consumed = {false};
        fire("setOnMarkerClickListener",
                (com.google.android.gms.maps.internal.zzar l) -> consumed[0] = l.zza(marker.zzt()));
        if (!consumed[0]) {
            if (marker.title != null) {
                for (StandInMarker m : markers) m.infoWindowShown = false;
                marker.infoWindowShown = true;
            }
            apply(StandInCameraUpdate.toLatLng(marker.position), true);
        }
        return consumed[0];
    }

    public boolean clickMarker(Marker marker) {
        StandInMarker m = find(marker);
        if (m == null) throw new IllegalArgumentException("not a marker on this map: " + marker);
        return clickMarker(m);
    }

    /** The user taps the info window of a marker. */
    public void clickInfoWindow(StandInMarker marker) {
        fire("setOnInfoWindowClickListener", (com.google.android.gms.maps.internal.zzab l) -> l.zze(marker.zzt()));
    }

    /** The user taps the map (not a marker): info windows close, OnMapClickListener runs. */
    public void clickMap(LatLng at) {
        for (StandInMarker m : markers) m.infoWindowShown = false;
        fire("setOnMapClickListener", (com.google.android.gms.maps.internal.zzaj l) -> l.onMapClick(at));
    }

    public void longClickMap(LatLng at) {
        fire("setOnMapLongClickListener", (com.google.android.gms.maps.internal.zzan l) -> l.onMapLongClick(at));
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("StandInMap camera=").append(camera).append(" type=").append(mapType);
        for (StandInShape s : allShapes()) b.append("\n  ").append(s);
        return b.toString();
    }
}
