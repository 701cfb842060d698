/*
 * Holds one wallet entry read by Gson. It has no getters, so its data comes out only through
 * toString, which joins date, description and amount with spaces and prints "null" for a missing
 * string.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet transaction of the shop wallet.
 */
public class WalletHistory {

    @SerializedName("_id")
    private String id;

    private double amount;

    @SerializedName("created_at")
    private String createdAt;

    private String description;


    @Override
    public String toString() {
        return createdAt + " " + description + " " + amount;
    }
}
