package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A tip choice: type "Percentage", "Other" or an amount; value is the percent or the amount.
 */
public class TipPayemnts {

    @SerializedName("_id")
    private String id;

    @SerializedName("tip_payment_type")
    private String tipPaymentType;

    @SerializedName("tip_payment_value")
    private Double tipPaymentValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTipPaymentType() {
        return tipPaymentType;
    }

    public void setTipPaymentType(String tipPaymentType) {
        this.tipPaymentType = tipPaymentType;
    }

    public Double getTipPaymentValue() {
        return tipPaymentValue;
    }

    public void setTipPaymentValue(Double tipPaymentValue) {
        this.tipPaymentValue = tipPaymentValue;
    }

    /** Whether this tip is the chosen one (read and written directly by the ride feedback screen). */
    @SerializedName("is_selected")
    public boolean isSelected;

    public void settipPaymentStatus(boolean tipPaymentStatus) {
        this.isSelected = tipPaymentStatus;
    }
}
