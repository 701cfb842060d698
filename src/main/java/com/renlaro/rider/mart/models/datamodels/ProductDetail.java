/*
 * Holds a product's name, which is readable and writable, and its unique id, which setUniqueId can
 * write but which has no getter in this class.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Name and unique id of a product.
 */
public class ProductDetail {

    private String name;

    @SerializedName("unique_id")
    private String uniqueId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
