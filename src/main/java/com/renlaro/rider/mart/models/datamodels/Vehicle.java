package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle type of the invoice reply.
 */
public class Vehicle {

    @SerializedName("_id")
    private String id;

    @SerializedName("vehicle_name")
    private String vehicleName;

    public String getVehicleName() {
        return vehicleName;
    }
}
