/*
 * Holds the fields of a cart change request. Callers fill it through the setters and Gson writes
 * it out. Fields without @SerializedName go out under their own names, such as cart_unique_token
 * and user_id.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of addItemInCartNew / new_update_item_quantity / new_remove_item_from_cart (sent with Gson, so the keys are the wire keys).
 */
public class CartOrderNew {

    private String cart_unique_token;

    /**
     * Sent as server_token, because the Java name differs from the key.
     */
    @SerializedName("server_token")
    private String serverToken;

    private String user_id;

    private String device_type;

    /**
     * A field left unset is null, and by default Gson leaves null fields out of the JSON.
     */
    private Destination destination;

    private ItemtoAddCart item;

    public void setCart_unique_token(String cart_unique_token) {
        this.cart_unique_token = cart_unique_token;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public void setItem(ItemtoAddCart item) {
        this.item = item;
    }
}
