package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * Holds success and a list of JsonObject under the order key. The list is null until set and is returned
 * as the same instance.
 */
@Keep
public class OrderCheckAvResponse {


    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("order")
    private ArrayList<JsonObject> order;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<JsonObject> getOrder() {
        return order;
    }

    public void setOrder(ArrayList<JsonObject> order) {
        this.order = order;
    }
}
