package app.models;

/**
 * An extra option of a ride request listed on the map screen. The first commit reads no member
 * of it.
 */
public class ExtraOption {
}
