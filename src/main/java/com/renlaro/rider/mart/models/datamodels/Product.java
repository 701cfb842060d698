/*
 * Pairs a product's detail from JSON with a filter flag that has no @SerializedName and is changed
 * through its setter.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A product (menu section) with its filter state.
 */
public class Product {

    @SerializedName("product_detail")
    private ProductDetail productDetail;

    /**
     * Starts false unless the JSON sets it, and stays that way until setProductFiltered changes
     * it.
     */
    private boolean isProductFiltered;

    public ProductDetail getProductDetail() {
        return productDetail;
    }

    public boolean isProductFiltered() {
        return isProductFiltered;
    }

    public void setProductFiltered(boolean isProductFiltered) {
        this.isProductFiltered = isProductFiltered;
    }
}
