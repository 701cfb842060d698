/*
 * Holds an offer card that is either parsed by Gson through the empty constructor or built from a
 * ProductItem, keeping the id, name, price, price before the offer and one image.
 */
package com.renlaro.rider.mart.models.datamodels;



/**
 * A priced offer card.
 */
public class ecommerce_offers_list {

    private String _id;

    private String name;

    private String image_url;

    private double price;

    private double item_price_without_offer;

    public ecommerce_offers_list() {
    }

    /** The offer card of a flash-sale item (its first image). */
    public ecommerce_offers_list(ProductItem item) {
        _id = item.getId();
        name = item.getName();
        // A null or empty image list gives "" rather than null, so image_url is never null after
        // this constructor; otherwise only the first URL is kept.
        image_url = item.getImageUrl() == null || item.getImageUrl().isEmpty() ? "" : item.getImageUrl().get(0);
        price = item.getPrice();
        item_price_without_offer = item.getItemPriceWithoutOffer();
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public double getPrice() {
        return price;
    }

    public double getItem_price_without_offer() {
        return item_price_without_offer;
    }
}
