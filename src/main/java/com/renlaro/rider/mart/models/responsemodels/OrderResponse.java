/*
 * Holds one order's detail reply: success, error_code and a single Order, which stays null when
 * the reply has no order key.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Order;

/**
 * Reply of getOrderDetail.
 */
public class OrderResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    private Order order;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Order getOrder() {
        return order;
    }
}
