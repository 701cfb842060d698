package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import annotations.JsonKey;
import annotations.Logger2;

/**
 * Unlike the other replies, message here is a String, and the paid state is held apart from
 * success.
 */
@Keep
public class IsSuccessWaafiResponse {

    @Logger2
    @JsonKey("success")
    private boolean success;


    @Logger2
    @JsonKey("message")
    private String message;


    /**
     * Read separately from success. Both are false until set.
     */
    @Logger2
    @JsonKey("is_payment_paid")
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

    /**
     * The parameter name differs from the field, so the assignment needs no this.
     */
    public void setPaymentPaid(boolean paymentPaid) {
        isPaymentPaid = paymentPaid;
    }
}
