package harness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

import standin.maps.StandInMap;

/**
 * What Google Play services would do for a MapView on a device, here: getMapAsync hands the
 * callback a map over the plain renderer stand-in (standin.maps.StandInMap: keeps what the app
 * draws, draws nothing), posted on the main looper. The lifecycle calls do nothing; onCreate
 * readies CameraUpdateFactory and BitmapDescriptorFactory, as creating the real map view does.
 * Each MapView has one map, the same for every getMapAsync on it. Covers subclasses such as
 * CustomEventMapView. Register with @Config(shadows = ShadowMapView.class).
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    private static final List<StandInMap> handedOut = new ArrayList<>();

    @RealObject
    private MapView mapView;
    private StandInMap map;

    /** This view's stand-in map (made on first use). */
    public synchronized StandInMap getStandInMap() {
        if (map == null) {
            map = StandInMap.create().attachView(mapView);
        }
        return map;
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        final StandInMap m = getStandInMap();
        synchronized (handedOut) {
            handedOut.remove(m);
            handedOut.add(m);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(m.getGoogleMap()));
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        StandInMap.install();
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onLowMemory() {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void onEnterAmbient(Bundle ambientDetails) {
    }

    @Implementation
    protected void onExitAmbient() {
    }

    // ------------------------------------------------------------ for tests

    /** The stand-in map of a MapView (or subclass). */
    public static StandInMap mapOf(MapView view) {
        ShadowMapView shadow = Shadow.extract(view);
        return shadow.getStandInMap();
    }

    /** The stand-in behind a GoogleMap the app was handed, or null. */
    public static StandInMap of(GoogleMap googleMap) {
        return StandInMap.of(googleMap);
    }

    /** The map most recently handed to a getMapAsync caller, or null. */
    public static StandInMap lastMap() {
        synchronized (handedOut) {
            return handedOut.isEmpty() ? null : handedOut.get(handedOut.size() - 1);
        }
    }

    /** Every map handed out since the last reset, oldest first. */
    public static List<StandInMap> maps() {
        synchronized (handedOut) {
            return new ArrayList<>(handedOut);
        }
    }

    /** Forgets the maps handed out (call in a test's @Before; statics outlive a test). */
    public static void reset() {
        synchronized (handedOut) {
            handedOut.clear();
        }
    }
}
