/*
 * Wraps a wallet history reply: Gson fills a list of WalletHistory entries, a success flag, a
 * numeric message and an error code. toString renders them as one string.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.WalletHistory;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class WalletHistoryResponse {

    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private int message;

    @Expose
    @SerializedName("error_code")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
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

    public void setWalletHistory(List<WalletHistory> walletHistory) {
        this.walletHistory = walletHistory;
    }

    /**
     * Prints success, the list through its own toString, and message, and leaves errorCode out.
     * For a reply with no list it gives WalletHistoryResponse{success = 'false',wallet_history =
     * 'null',message = '0'}.
     */
    @Override
    public String toString() {
        return
                "WalletHistoryResponse{" +
                        "success = '" + success + '\'' +
                        ",wallet_history = '" + walletHistory + '\'' +
                        ",message = '" + message + '\'' +
                        "}";
    }
}
