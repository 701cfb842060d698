package com.renlaro.rider.mart.models.datamodels;



/**
 * A point as the server stores it: {"lat": ..., "lng": ...}. setLatitude/setLongitude are the same fields.
 */
public class BrafoLocation {

    private double lat;

    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLatitude(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLongitude(double lng) {
        this.lng = lng;
    }
}
