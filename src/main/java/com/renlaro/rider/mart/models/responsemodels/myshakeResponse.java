/*
 * Parses a shake-related reply into a success flag, an error code and a pattern string. Each field
 * is mapped by @SerializedName and read or written through snake_case accessors.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class myshakeResponse {
    /**
     * This is boxed, so a reply without success gives null, and a condition like if (getSuccess())
     * would then throw a NullPointerException when unboxing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("error_code")
    private int error_code;
    @Expose
    @SerializedName("pattern")
    private String pattern;

    public int getError_code() {
        return error_code;
    }

    public String getPattern() {
        return pattern;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
