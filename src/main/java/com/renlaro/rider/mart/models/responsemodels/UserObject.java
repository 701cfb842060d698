/*
 * Holds a user-related reply parsed by Gson: a success flag, an error code, a numeric message, the
 * minimum and maximum phone number lengths and a nested User. Each private field maps to the JSON
 * key in its @SerializedName and is read through a plain getter. Setters let code build or change
 * the object directly.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserObject {

    /**
     * Both limits default to 0 when their keys are absent, and a caller comparing a length against
     * them must allow for that.
     */
    @Expose
    @SerializedName("maximum_phone_number_length")
    private int maxPhoneNumberLength;

    @Expose
    @SerializedName("minimum_phone_number_length")
    private int minPhoneNumberLength;

    /**
     * This is read as an int: a JSON number such as 12 parses, and Gson also converts a numeric
     * string, but text such as "ok" makes parsing fail.
     */
    @Expose
    @SerializedName("message")
    private int message;

    @Expose
    @SerializedName("error_code")
    private int errorCode;

    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * This is null when the reply has no "user" key, so check it before dereferencing.
     */
    @Expose
    @SerializedName("user")
    private User user;

    public int getErrorCode() {
        return errorCode;
    }

    public int getMaxPhoneNumberLength() {
        return maxPhoneNumberLength;
    }

    public int getMessage() {
        return message;
    }

    public int getMinPhoneNumberLength() {
        return minPhoneNumberLength;
    }

    public User getUser() {
        return user;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMaxPhoneNumberLength(int maxPhoneNumberLength) {
        this.maxPhoneNumberLength = maxPhoneNumberLength;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setMinPhoneNumberLength(int minPhoneNumberLength) {
        this.minPhoneNumberLength = minPhoneNumberLength;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
