/*
 * Holds the reply of a cart call as read by Gson: a success flag, an error code, the cart id, and
 * message as an int rather than text.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the cart item calls.
 */
public class AddCartResponse {

    private boolean success;

    private int message;

    @SerializedName("cart_id")
    private String cartId;

    @SerializedName("error_code")
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public int getMessage() {
        return message;
    }

    public String getCartId() {
        return cartId;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
