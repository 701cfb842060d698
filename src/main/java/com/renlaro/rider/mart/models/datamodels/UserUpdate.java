/*
 * Built on the device through its three setters and then serialized by Gson under the field names;
 * a field left unset stays null and, by Gson's default, is left out of the JSON.
 */
package com.renlaro.rider.mart.models.datamodels;



/**
 * Request body of update_user_info_in_cart (sent with Gson).
 */
public class UserUpdate {

    private String cart_unique_token;

    private String user_id;

    private Destination destination;

    public void setCart_unique_token(String cart_unique_token) {
        this.cart_unique_token = cart_unique_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }
}
