package app.models;

/**
 * The map screen's name for a nearby driver marker entry: the same thing as {@link NearbyProvider}
 * (id and position). Prefer NearbyProvider; this name only keeps the first commit's references valid.
 */
public class VehicleType extends NearbyProvider {
}
