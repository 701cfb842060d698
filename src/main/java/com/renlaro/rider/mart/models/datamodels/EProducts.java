/*
 * Holds one product group as Gson-mapped fields: an id, a name, an image, a count and the group's
 * items. There are getters only and no setters, so values arrive through deserialization.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A product group (name, image and its items).
 */
public class EProducts {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("product_image")
    private String productImage;

    /**
     * Read from item_count as sent and not computed from items.size().
     */
    @SerializedName("item_count")
    private int itemCount;

    /**
     * Null when the JSON has no items key, so check it before iterating.
     */
    private ArrayList<ProductItem> items;

    public String getName() {
        return name;
    }

    public String getProductImage() {
        return productImage;
    }

    public int getItemCount() {
        return itemCount;
    }

    public ArrayList<ProductItem> getItems() {
        return items;
    }
}
