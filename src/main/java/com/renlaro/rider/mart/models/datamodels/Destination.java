package com.renlaro.rider.mart.models.datamodels;



/**
 * Delivery destination of a cart: an address and its point.
 */
public class Destination {

    private String address;

    private BrafoLocation location;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(BrafoLocation location) {
        this.location = location;
    }
}
