/*
 * Holds the item-detail reply: success, error_code, a typed Item, and the product and store parts
 * of the item.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Item;

/**
 * Reply of getEItemsListDetail: the item, its product and its store.
 */
public class EItemsDetailResponse {

    private Boolean success;

    @SerializedName("error_code")
    private int errorCode;

    private Item item;

    /**
     * Product and store stay raw Gson JsonObject trees, so callers read their keys by name and no
     * model class has to match their shape.
     */
    private JsonObject product;

    private JsonObject store;

    public Boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Item getItem() {
        return item;
    }

    public JsonObject getProduct() {
        return product;
    }

    public JsonObject getStore() {
        return store;
    }
}
