/*
 * Holds a flat store-list reply shared by get_store_list and getGasStores. It has success,
 * error_code, the Store entries and server_time, a string kept as sent and not parsed.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Store;
import java.util.List;

/**
 * Reply of get_store_list / getGasStores.
 */
public class StoreResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("server_time")
    private String serverTime;

    private List<Store> stores;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<Store> getStores() {
        return stores;
    }
}
