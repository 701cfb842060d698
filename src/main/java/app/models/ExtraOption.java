package app.models;

/**
 * An extra option of a ride request listed on the map screen. Nothing reads a
 * member of it.
 */
public class ExtraOption {
}
