/*
 * Carries a small Gson-parsed reply with a success flag plus user and cart identifiers. Field and
 * accessor names keep the snake_case of the JSON keys.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserResponse {

    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * Gson parses success separately from these strings, so success being true does not guarantee
     * that these are non-null.
     */
    @Expose
    @SerializedName("user_id")
    private String user_id;


    @Expose
    @SerializedName("cart_id")
    private String cart_id;

    public String getCart_id() {
        return cart_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


}
