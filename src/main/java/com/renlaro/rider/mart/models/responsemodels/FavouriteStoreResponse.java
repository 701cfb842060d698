/*
 * Holds the favourite-stores reply as Gson parses it: a success flag, a numeric message and
 * error_code, the favourite_stores list as Store objects, and server_time kept as an unparsed
 * string. The accessors only pass values through, and the primitive fields read false or 0 when
 * the reply leaves them out.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Store;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class FavouriteStoreResponse {

    @Expose
    @SerializedName("success")
    private boolean success;


    @Expose
    @SerializedName("message")
    private int message;


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Expose
    @SerializedName("error_code")
    private int errorCode;

    public List<Store> getStoreDetail() {
        return storeDetail;
    }

    public void setStoreDetail(List<Store> storeDetail) {
        this.storeDetail = storeDetail;
    }

    /**
     * The JSON key favourite_stores maps to storeDetail, so its accessors are getStoreDetail and
     * setStoreDetail, and the list is null when the key is missing.
     */
    @Expose
    @SerializedName("favourite_stores")
    private List<Store> storeDetail;



    @Expose
    @SerializedName("server_time")
    private String serverTime;



    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
