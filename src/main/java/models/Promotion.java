package models;

/**
 * A promotion shown on the map screen (the list handed to the parser's parsePromotions). The
 * first commit reads no member of it.
 */
public class Promotion {
}
