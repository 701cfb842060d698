/*
 * Holds the order-history reply. The order_list array is read into OrderHistory entries, a
 * different element type from the Order list that OrdersResponse reads from the same key.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import java.util.List;

/**
 * Reply of getOrdersHistory.
 */
public class OrderHistoryResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("order_list")
    private List<OrderHistory> orderList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<OrderHistory> getOrderList() {
        return orderList;
    }
}
