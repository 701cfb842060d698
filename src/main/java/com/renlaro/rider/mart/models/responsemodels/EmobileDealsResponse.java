/*
 * Gson fills this holder from a reply with a success flag, an items list of EmobileDeals, a
 * numeric message and a currency string. Callers read the values back through plain getters and
 * setters that do no checks. Any field whose key is missing stays at its Java default.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.EmobileDeals;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class EmobileDealsResponse {

    /**
     * This is a boxed Boolean, so a reply without success leaves it null rather than false, and
     * unboxing it without a check would throw.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("items")
    ArrayList<EmobileDeals> items;

    @Expose
    @SerializedName("message")
    private int message;


    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }



    @Expose
    @SerializedName("currency")
    private String currency;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public ArrayList<EmobileDeals> getItems() {
        return items;
    }

    public void setItems(ArrayList<EmobileDeals> items) {
        this.items = items;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }
}
