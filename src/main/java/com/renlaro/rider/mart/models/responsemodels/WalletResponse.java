/*
 * Holds a wallet balance reply parsed by Gson: a success flag, a numeric message, an error code,
 * the balance as a double and its currency code string. Each value is reached through a plain
 * getter and setter.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class WalletResponse {

    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("message")
    private int message;


    /**
     * This is stored as a double, so an amount like 10.1 is kept as the nearest binary value. Sums
     * and display need rounding to the currency's decimals.
     */
    @Expose
    @SerializedName("wallet")
    private double wallet;

    /**
     * This is null when the key is absent, and the balance then reads 0.0.
     */
    @Expose
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    @Expose
    @SerializedName("error_code")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        this.walletCurrencyCode = walletCurrencyCode;
    }
}
