package app.models;

/**
 * The map screen's name for a nearby driver marker entry: the same thing as {@link NearbyProvider}
 * (id and position). Prefer NearbyProvider; the map screen refers to it by this name.
 */
public class VehicleType extends NearbyProvider {
}
