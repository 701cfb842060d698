package com.renlaro.rider.mart.models.datamodels;



/**
 * A dated step of an order or a delivery.
 */
public class Status {

    private int status;

    private String date;

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
