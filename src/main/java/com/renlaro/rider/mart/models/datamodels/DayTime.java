package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One open slot of a store's day, "HH:mm" to "HH:mm".
 */
public class DayTime {

    @SerializedName("store_open_time")
    private String storeOpenTime;

    @SerializedName("store_close_time")
    private String storeCloseTime;

    public String getStoreOpenTime() {
        return storeOpenTime;
    }

    public String getStoreCloseTime() {
        return storeCloseTime;
    }
}
