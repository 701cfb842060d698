/*
 * Holds a product-list reply: a success flag, items as ProductItem, a numeric message and
 * currency. Its keys are the same as ItemStartAtResponse, and its accessors only read or write the
 * fields.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.ProductItem;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class ItemsOfferUptoResponse {

    /**
     * This is a boxed Boolean, so getSuccess returns null when success is missing, and a caller
     * must check before unboxing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    /**
     * This field is package-private and filled from the items key, and it stays null without that
     * key.
     */
    @Expose
    @SerializedName("items")
    List<ProductItem>items;

    @Expose
    @SerializedName("message")
    private int message;

    @Expose
    @SerializedName("currency")
    private String currency;


    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<ProductItem> getItems() {
        return items;
    }

    public void setItems(List<ProductItem> items) {
        this.items = items;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
