package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.o_2;

import java.util.ArrayList;

import annotations.JsonKey;
import annotations.Logger2;

/**
 * Holds success and a list of o_2 under the order key. The list is null until set and is returned
 * as the same instance.
 */
@Keep
public class OrderCheckAvResponse {


    @Logger2
    @JsonKey("success")
    private boolean success;

    @Logger2
    @JsonKey("order")
    private ArrayList<o_2> order;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<o_2> getOrder() {
        return order;
    }

    public void setOrder(ArrayList<o_2> order) {
        this.order = order;
    }
}
