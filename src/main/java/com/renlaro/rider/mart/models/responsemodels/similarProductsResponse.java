/*
 * Holds a list of similar products as ProductItem objects, along with a currency string, a success
 * flag and a numeric message. Gson binds each of these to its JSON key.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.ProductItem;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class similarProductsResponse {

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * This is a boxed Boolean, so an absent success stays null, while message, a primitive, falls
     * back to 0.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("message")
    private int message;

    /**
     * This field has no access modifier, so same-package code can touch it directly. getItems
     * returns the list itself, not a copy.
     */
    @Expose
    @SerializedName("items")
    List<ProductItem> items;

    public String getCurrency() {
        return currency;
    }

    public List<ProductItem> getItems() {
        return items;
    }

    public int getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItems(List<ProductItem> items) {
        this.items = items;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
