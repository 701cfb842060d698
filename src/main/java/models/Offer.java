package models;

/**
 * An offer shown on the map screen (the list handed to the parser's parseOffers). Nothing reads
 * a member of it.
 */
public class Offer {
}
