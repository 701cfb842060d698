/*
 * Holds one payment gateway's id, name and two mode flags, read through getters; name has no
 * getter in this class.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A payment gateway of an order (cash or the Brafo/Waafi wallet).
 */
public class PaymentGateway {

    @SerializedName("_id")
    private String id;

    private String name;

    /**
     * Both flags default to false when absent, and nothing here prevents both being true or both
     * being false.
     */
    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;

    @SerializedName("is_payment_mode_brafo")
    private boolean isPaymentModeBrafo;

    public String getId() {
        return id;
    }

    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    public boolean isPaymentModeBrafo() {
        return isPaymentModeBrafo;
    }
}
