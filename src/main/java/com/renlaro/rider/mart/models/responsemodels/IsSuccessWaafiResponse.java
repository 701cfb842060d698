/*
 * Holds a payment-status reply: success, a text message and is_payment_paid. Gson maps each one,
 * and plain accessors expose them.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class IsSuccessWaafiResponse {

    @Expose
    @SerializedName("success")
    private boolean success;


    /**
     * Unlike the other replies in this package, message here is a String, not an int code.
     */
    @Expose
    @SerializedName("message")
    private String message;


    /**
     * This is a primitive, so a missing is_payment_paid reads false, the same as an unpaid result.
     */
    @Expose
    @SerializedName("is_payment_paid")
    private boolean isPaymentPaid;



    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        isPaymentPaid = paymentPaid;
    }
}
