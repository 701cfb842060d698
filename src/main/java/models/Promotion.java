package models;

/**
 * A promotion shown on the map screen (the list handed to the parser's parsePromotions). Nothing
 * reads a member of it.
 */
public class Promotion {
}
