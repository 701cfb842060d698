package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Cart;

import annotations.JsonKey;
import annotations.Logger2;

/**
 * Wraps a single Cart. Both fields are package-private; success is false and cart is null until
 * set.
 */
@Keep
public class NewCartResponse {

    @Logger2
    @JsonKey("success")
    boolean success;

    @Logger2
    @JsonKey("cart")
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
