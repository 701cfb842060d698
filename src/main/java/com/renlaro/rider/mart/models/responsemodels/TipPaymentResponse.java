/*
 * Maps a tip-payment reply so Gson can fill each private field from the JSON key named in its
 * @SerializedName. Callers read the success flag, the tips-enabled flag, the current tip string
 * and the list of TipPayemnts through the accessors. Setters let code build or adjust the object
 * without parsing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.TipPayemnts;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class TipPaymentResponse {

    /**
     * This is a primitive, so a reply without this key reads as false rather than null.
     */
    @Expose
    @SerializedName("is_tip_payment")
    private boolean isTipPayment;
    @Expose
    @SerializedName("tip_payment")
    private ArrayList<TipPayemnts> tipPayment;
    @Expose
    @SerializedName("current_tip_payment")
    private String currentTipPayment;
    /**
     * An absent "success" key leaves this false, so a missing flag reads the same as a failure.
     */
    @Expose
    @SerializedName("success")
    private boolean isSuccess;
    @Expose
    @SerializedName("tip_payment_value")
    private double tipPaymentValue;
    @Expose
    @SerializedName("tip_payment_type")
    private String tipPaymentType;
    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("unique_id")
    private int uniqueId;
    @Expose
    @SerializedName("tip_payment_status")
    private boolean tipPaymentStatus;



    public boolean IsSuccess(){
       return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess){
        this.isSuccess = isSuccess;
    }

    public String getCurrentTipPayment() {
        return currentTipPayment;
    }

    public void setCurrentTipPayment(String currentTipPayment) {
        this.currentTipPayment = currentTipPayment;
    }

    /**
     * Returns the list Gson built, not a copy, so changes the caller makes show through this
     * object. It returns null when the key was absent.
     */
    public ArrayList<TipPayemnts> getTipPayemnts() {
        return tipPayment;
    }

    public boolean isTipPayment (){
        return this.isTipPayment;
    }

    public void setIsTipPayment(boolean isTipPayment) {
        this.isTipPayment = isTipPayment;
    }

    public void setTipPayments(ArrayList<TipPayemnts> tipPayment) {
        this.tipPayment = tipPayment;
    }


}
