package com.renlaro.rider.mart.models.datamodels;



/**
 * A delivery service (vehicle) offered for the invoice.
 */
public class Service {

    private String vehicle_id;

    private String vehicle_name;

    public String getVehicle_id() {
        return vehicle_id;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }
}
