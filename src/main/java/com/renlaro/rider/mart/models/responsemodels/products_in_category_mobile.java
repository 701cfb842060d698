/*
 * Holds the product list of one category as parsed by Gson, with a success flag and a numeric
 * message. Each element of the "products" array is built as an EProducts.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class products_in_category_mobile {
    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName(value = "message")
    private int message;

    /**
     * Declared as List, so Gson fills it with an ArrayList. It is null rather than empty when the
     * key is missing, and getProducts returns that same instance.
     */
    @Expose
    @SerializedName(value = "products")
    private List<EProducts> products;

    public int getMessage() {
        return message;
    }

    public List<EProducts> getProducts() {
        return products;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setProducts(List<EProducts> products) {
        this.products = products;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
