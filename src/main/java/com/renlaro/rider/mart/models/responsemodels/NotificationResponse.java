/*
 * Gson fills a success flag and an ArrayList of Notificatons from the notificatons key. Callers
 * reach the list through getNotificatonList and setNotificatonList, which return and store the
 * same instance.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Notificatons;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * No field here carries @Expose, unlike the other replies.
 */
@Keep
public class NotificationResponse {


    @SerializedName("success")
    private boolean success;


    /**
     * The key spelling notificatons must match the reply exactly, and the list is null when that
     * key is missing.
     */
    @SerializedName("notificatons")
    private ArrayList<Notificatons> notificatons;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<Notificatons> getNotificatonList() {
        return notificatons;
    }

    public void setNotificatonList(ArrayList<Notificatons> notificatons) {
        this.notificatons = notificatons;
    }
}
