/*
 * Gson fills this from a featured-brand reply: success, a List of FeaturedBrandtItems under items,
 * an integer message and a currency string. Each accessor simply reads or writes its field.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.FeaturedBrandtItems;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class FeaturedBrandItemsResponse {

    /**
     * This is a boxed Boolean, so it is null rather than false when success is missing, and
     * getSuccess may return null.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    /**
     * This field is package-private, not private like its neighbours, and Gson still maps it from
     * the items key.
     */
    @Expose
    @SerializedName("items")
    List<FeaturedBrandtItems>items;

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

    public List<FeaturedBrandtItems> getItems() {
        return items;
    }

    public void setItems(List<FeaturedBrandtItems> items) {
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
