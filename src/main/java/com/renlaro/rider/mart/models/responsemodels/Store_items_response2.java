/*
 * Holds a parsed store lookup reply: Gson fills the success flag, a Store object and a time string
 * by the JSON keys in @SerializedName, and the getters return them unchanged. @Keep stops the
 * shrinker from stripping or renaming the class and its fields, which Gson's reflection needs.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Store_items_response2 {
    /**
     * This is a boxed Boolean, so it stays null rather than false when the key is missing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("store")
    private Store store;
    @Expose
    @SerializedName("time")
    private String time;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
