package app.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A driver near the pickup point (getnearbyprovider reply: providers[]{_id, providerLocation}),
 * used to place and animate the driver markers.
 */
public class NearbyProvider {
    /** _id of the provider */
    private String id;
    /** providerLocation [latitude, longitude] */
    private LatLng location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LatLng getLocation() {
        return location;
    }

    /** Same value as {@link #getLocation()}. */
    public LatLng getLatLng() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /** Same field as {@link #setLocation}. */
    public void setLatLng(LatLng location) {
        this.location = location;
    }
}
