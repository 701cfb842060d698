/*
 * Holds one listed store item as Gson-mapped fields with getters only, so its values come from
 * deserialization. It closely mirrors Item but adds itemPriceWithoutOffer and total_quantity, and
 * it has no colours, sizes or second details text.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A store item as listed (store menu, search, deals).
 */
public class ProductItem {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    private String name;

    /**
     * A list here, whereas ItemtoAddCart stores a single image URL string, so copying across means
     * choosing one entry; the list is null when the key is absent.
     */
    @SerializedName("image_url")
    private List<String> imageUrl;

    private String details;

    private double price;

    /**
     * Kept apart from price. For example, price 8.0 with itemPriceWithoutOffer 10.0 gives a shown
     * price that is 2.0 below the pre-offer one.
     */
    @SerializedName("item_price_without_offer")
    private double itemPriceWithoutOffer;

    @SerializedName("max_item_quantity")
    private int maxItemQuantity;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("store_id")
    private String storeId;

    private List<Specifications> specifications;

    /**
     * Unannotated, so under default Gson naming its key is total_quantity exactly as written.
     */
    private int total_quantity;

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public String getDetails() {
        return details;
    }

    public double getPrice() {
        return price;
    }

    public double getItemPriceWithoutOffer() {
        return itemPriceWithoutOffer;
    }

    public int getMaxItemQuantity() {
        return maxItemQuantity;
    }

    public String getProductId() {
        return productId;
    }

    public String getStoreId() {
        return storeId;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }
}
