/*
 * Holds one review as three strings filled by Gson from review_rate, review_date and review_info;
 * the rate stays text, so any numeric use must parse it first.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A review line: rate, date and text.
 */
public class Reviews {

    @SerializedName("review_rate")
    private String reviewRate;

    @SerializedName("review_date")
    private String reviewDate;

    @SerializedName("review_info")
    private String reviewInfo;

    public String getReviewRate() {
        return reviewRate;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public String getReviewInfo() {
        return reviewInfo;
    }
}
