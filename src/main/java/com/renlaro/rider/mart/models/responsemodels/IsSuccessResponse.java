package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Order;

/**
 * Reply of the calls that only report success (payment, order creation, cancel, feedback, cart clear); createOrder also returns the order.
 */
public class IsSuccessResponse {

    private boolean success;

    @SerializedName("is_payment_paid")
    private boolean isPaymentPaid;

    @SerializedName("error_code")
    private int errorCode;

    private int message;

    private Order order;

    public boolean isSuccess() {
        return success;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }

    public Order getOrder() {
        return order;
    }
}
