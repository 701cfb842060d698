/*
 * Holds one order's detail as Gson-mapped fields, with the cart and payment nested as Cart and
 * OrderPayment. The two rating flags are the only mutable state: their setters change them in
 * place, and every other field has a getter only.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The order_list object of getOrderHistoryDetail.
 */
public class OrderHistoryDetail {

    @SerializedName("_id")
    private String id;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("order_status")
    private int orderStatus;

    @SerializedName("total_order_price")
    private double totalOrderPrice;

    /**
     * A separate string from the nested orderPaymentDetail, and nothing here checks that the two
     * match.
     */
    @SerializedName("order_payment_id")
    private String orderPaymentId;

    /**
     * Booleans default to false when the key is missing, which reads as not rated.
     */
    @SerializedName("is_user_rated_to_store")
    private boolean isUserRatedToStore;

    @SerializedName("is_user_rated_to_provider")
    private boolean isUserRatedToProvider;

    /**
     * The nested Cart and OrderPayment are null when their keys are absent, so check them before
     * use.
     */
    @SerializedName("cart_detail")
    private Cart cartDetail;

    @SerializedName("order_payment_detail")
    private OrderPayment orderPaymentDetail;

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public boolean isUserRatedToStore() {
        return isUserRatedToStore;
    }

    public void setUserRatedToStore(boolean isUserRatedToStore) {
        this.isUserRatedToStore = isUserRatedToStore;
    }

    public boolean isUserRatedToProvider() {
        return isUserRatedToProvider;
    }

    public void setUserRatedToProvider(boolean isUserRatedToProvider) {
        this.isUserRatedToProvider = isUserRatedToProvider;
    }

    public Cart getCartDetail() {
        return cartDetail;
    }

    public OrderPayment getOrderPaymentDetail() {
        return orderPaymentDetail;
    }
}
