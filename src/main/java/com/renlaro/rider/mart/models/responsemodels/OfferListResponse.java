/*
 * Gson target for an offers reply: success, a numeric message, an offers list, and two
 * EmobileDeals lists named mobile_access and deals_of_day. The accessors pass the lists through
 * unchanged, and the offers list is reached through getOfferlist and setOfferlist.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.EmobileDeals;
import com.renlaro.rider.mart.models.datamodels.offers;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class OfferListResponse {

    /**
     * This is a boxed Boolean, so it is null when success is missing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("message")
    private int message;

    /**
     * Under Gson's default naming these two lists fill from keys spelled mobile_access and
     * deals_of_day, and without such keys they stay null.
     */
    public ArrayList<EmobileDeals> getMobile_access() {
        return mobile_access;
    }

    public void setMobile_access(ArrayList<EmobileDeals> mobile_access) {
        this.mobile_access = mobile_access;
    }

    public ArrayList<EmobileDeals> getDeals_of_day() {
        return deals_of_day;
    }

    public void setDeals_of_day(ArrayList<EmobileDeals> deals_of_day) {
        this.deals_of_day = deals_of_day;
    }

    /**
     * mobile_access and deals_of_day share one declaration and carry no @SerializedName, unlike offers and
     * the other fields.
     */
    private ArrayList<EmobileDeals> mobile_access,deals_of_day;


    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public ArrayList<offers> getOfferlist() {
        return      offers;
    }

    public void setOfferlist(ArrayList<offers> offers) {
        this.offers = offers;
    }

    /**
     * This field is package-private and filled from the offers key as a list of the offers class,
     * and it is null when the key is missing.
     */
    @Expose
    @SerializedName("offers")
    ArrayList<offers> offers;

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }
}
