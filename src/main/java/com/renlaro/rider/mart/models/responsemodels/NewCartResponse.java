/*
 * Gson fills a cart reply into this class: a success flag and one Cart object under cart. Both
 * fields are package-private and read through plain accessors.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Cart;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class NewCartResponse {

    @Expose
    @SerializedName("success")
    boolean success;

    /**
     * This is null when the reply has no cart key.
     */
    @Expose
    @SerializedName("cart")
    Cart cart;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }
}
