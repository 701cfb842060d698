/*
 * Gson maps cart JSON onto these fields. @SerializedName binds snake_case keys such as
 * total_cart_price to camelCase fields, while the getters keep the wire names. Nothing here
 * computes or checks the totals.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The server-side cart (cart key of getCart and cart_detail of an order): its stores with their items and the totals.
 */
public class Cart {

    @SerializedName("_id")
    private String id;

    /**
     * Null when the JSON has no stores key.
     */
    private ArrayList<Stores> stores;

    /**
     * Taken as the server sends it, not summed from the stores.
     */
    @SerializedName("total_cart_price")
    private double totalCartPrice;

    @SerializedName("total_item_count")
    private int totalItemCount;

    private Destination destination;

    @SerializedName("user_info")
    private Cart.UserInfo userInfo;

    public String get_id() {
        return id;
    }

    public ArrayList<Stores> getStores() {
        return stores;
    }

    public double getTotal_cart_price() {
        return totalCartPrice;
    }

    public int getTotal_item_count() {
        return totalItemCount;
    }

    public Destination getDestination() {
        return destination;
    }

    public Cart.UserInfo getUserInfo() {
        return userInfo;
    }


    /** The receiver named on the cart. */
    public static class UserInfo {
        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        @SerializedName("phone")
        private String phone;

        public String getFirst_name() {
            return firstName;
        }

        public String getLast_name() {
            return lastName;
        }
    }
}
