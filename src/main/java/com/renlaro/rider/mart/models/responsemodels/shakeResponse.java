/*
 * Parses a shake reply carrying a success flag, a text message, an error code, a random number, a
 * pattern string and a nested shakes object. Gson binds every field to its @SerializedName key,
 * including rondam_pattern exactly as spelled. The getters and setters pass values through
 * unchanged.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.shakes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class shakeResponse {


    @Expose
    @SerializedName("success")
    private Boolean success;

    /**
     * Unlike most sibling responses, message here is a String, and Gson keeps a numeric JSON value
     * as its text.
     */
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("error_code")
    private int error_code;
    @Expose
    @SerializedName("random")
    private int random;
    /**
     * The JSON key must match this spelling exactly, and renaming only the key would leave the
     * field null.
     */
    @Expose
    @SerializedName("rondam_pattern")
    private String rondam_pattern;
    /**
     * The type is written with its full package name here, while getShakes and setShakes use the
     * short imported name for the same type.
     */
    @Expose
    @SerializedName("shakes")
    private com.renlaro.rider.mart.models.datamodels.shakes shakes;

    public int getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public int getRandom() {
        return random;
    }

    public String getRondam_pattern() {
        return rondam_pattern;
    }

    public shakes getShakes() {
        return shakes;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public void setRondam_pattern(String rondam_pattern) {
        this.rondam_pattern = rondam_pattern;
    }

    public void setShakes(shakes shakes) {
        this.shakes = shakes;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
