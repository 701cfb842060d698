/*
 * Carries the result of a search by name: a success flag and the found items. The items are kept
 * as raw JsonObject trees rather than typed models, so callers read each item's fields themselves.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class searchItemsByNameResponse {


    @Expose
    @SerializedName(value = "success")
    private boolean success;



    /**
     * Each array element must be a JSON object, and a string or number element makes Gson fail. An
     * absent key leaves the list null.
     */
    @Expose
    @SerializedName("foundItems")
    private ArrayList<JsonObject> foundItems;

    public ArrayList<JsonObject> getFoundItems() {
        return foundItems;
    }

    public boolean isSuccess() {
        return success;
    }



    public void setFoundItems(ArrayList<JsonObject> foundItems) {
        this.foundItems = foundItems;
    }


    public void setSuccess(boolean success) {
        this.success = success;
    }

}
