/*
 * Reads the order id and store name from a push's JSON. order_id is kept as a String, so callers
 * parse it themselves.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The push_data1 JSON of an order push.
 */
public class PushDataResponse {

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("store_name")
    private String storeName;

    public String getOrderId() {
        return orderId;
    }

    public String getStoreName() {
        return storeName;
    }
}
