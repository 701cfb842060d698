/*
 * Holds the grouped store reply: success, error_code and server_time as an unparsed string. Its
 * stores field is a list of StoreTypesList groups, not StoreResponse's flat Store list.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of getSelectedStoreList / getSelectedStoreListTopRated: stores grouped by type.
 */
public class StoreTypesResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("server_time")
    private String serverTime;

    private List<StoreTypesList> stores;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<StoreTypesList> getStores() {
        return stores;
    }
}
