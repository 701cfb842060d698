/*
 * Holds one history row as Gson-mapped fields read through getters. setCreatedAt is the only
 * setter, so it is how a row carrying just a date gets built. Such a row has a null id, store and
 * currency and 0 for the numbers, so list code must tell the two kinds of row apart before reading
 * order fields.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A finished order of the history lists (a row with only createdAt set is a day header).
 */
public class OrderHistory {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("order_status")
    private int orderStatus;

    @SerializedName("refund_amount")
    private double refundAmount;

    private String currency;

    /**
     * total and totalOrderPrice come from different keys, and no code here relates them.
     */
    private double total;

    @SerializedName("total_order_price")
    private double totalOrderPrice;

    private int quantity;

    /**
     * A nested Store that is null when store_detail is absent, and always null on a date-only row.
     */
    @SerializedName("store_detail")
    private Store storeDetail;

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public Store getStoreDetail() {
        return storeDetail;
    }
}
