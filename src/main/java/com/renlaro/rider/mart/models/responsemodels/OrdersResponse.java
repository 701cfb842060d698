/*
 * Holds the current-orders reply. The JSON key order_list fills orderList with Order entries, the
 * same key OrderHistoryResponse reads as OrderHistory, so the two are not interchangeable.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Order;
import java.util.List;

/**
 * Reply of getOrders: the user's current orders.
 */
public class OrdersResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("order_list")
    private List<Order> orderList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
