package models;

/**
 * An offer shown on the map screen (the list handed to the parser's parseOffers). The first
 * commit reads no member of it.
 */
public class Offer {
}
