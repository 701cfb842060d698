/*
 * Holds the full detail of one item as Gson-mapped fields, read through getters only: identifiers,
 * name, several image URLs, price, a quantity cap, two detail texts, specification groups, and
 * colour and size options. Images, colours and sizes are lists here, whereas ItemtoAddCart holds a
 * single String for each, so building a cart line from an Item means choosing one value of each.
 */
package com.renlaro.rider.mart.models.datamodels;

import app.models.ColorOption;
import app.models.SizeOption;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Detail of one item (getEItemsListDetail), with its options, colours and sizes.
 */
public class Item {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    private String name;

    /**
     * A list of URLs that is null when the key is absent, so check it before taking an entry.
     */
    @SerializedName("image_url")
    private List<String> imageUrl;

    private List<Specifications> specifications;

    private double price;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("product_id")
    private String productId;

    /**
     * Read as an int, so a missing max_item_quantity gives 0 rather than null.
     */
    @SerializedName("max_item_quantity")
    private int maxItemQuantity;

    private String details;

    @SerializedName("details_so")
    private String detailsSo;

    /**
     * ColorOption and SizeOption come from the app.models package, not this one; both lists are
     * null when their keys are missing.
     */
    private List<ColorOption> colors;

    private List<SizeOption> sizes;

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

    public List<Specifications> getSpecifications() {
        return specifications;
    }

    public double getPrice() {
        return price;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getProductId() {
        return productId;
    }

    public int getMaxItemQuantity() {
        return maxItemQuantity;
    }

    public String getDetails() {
        return details;
    }

    public String getDetailsSo() {
        return detailsSo;
    }

    public List<ColorOption> getColors() {
        return colors;
    }

    public List<SizeOption> getSizes() {
        return sizes;
    }
}
