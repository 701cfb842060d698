/*
 * Gson target for an order history detail. order_list maps to one OrderHistoryDetail, store_detail
 * to one Store and provider_detail to a User. Alongside these sit the currency and payment gateway
 * name strings and a numeric message and error code. The accessors are plain pass-through, so the
 * objects they return are the parsed instances themselves. If Gson is set to skip fields without
 * @Expose, every field but errorCode stays at its default.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.OrderHistoryDetail;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.User;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * Order history detail reply, where only errorCode carries @Expose. The primitives success,
 * message and errorCode read false or 0 until set.
 */
@Keep
public class OrderHistoryDetailResponse {

    @SerializedName("success")
    private boolean success;


    @SerializedName("currency")
    private String currency;

    /**
     * payment_gateway_name lands in payment, the same mapping the invoice replies use.
     */
    @SerializedName("payment_gateway_name")
    private String payment;

    /**
     * Despite the key name order_list, this is a single OrderHistoryDetail object, so an array
     * under that key fails to parse.
     */
    @SerializedName("order_list")
    private OrderHistoryDetail orderHistoryDetail;

    @SerializedName("store_detail")
    private Store store;

    /**
     * provider_detail is read as a User, and it is null when the key is missing.
     */
    @SerializedName("provider_detail")
    private User user;

    @SerializedName("message")
    private int message;

    @Expose
    @SerializedName("error_code")
    private int errorCode;




    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }



    public OrderHistoryDetail getOrderHistoryDetail() {
        return orderHistoryDetail;
    }

    public void setOrderHistoryDetail(OrderHistoryDetail orderHistoryDetail) {
        this.orderHistoryDetail = orderHistoryDetail;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }
}
