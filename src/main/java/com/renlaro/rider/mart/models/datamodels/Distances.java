package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A computed distance: duration holds the km, value the minutes (as the callers fill it).
 */
public class Distances {

    private double duration;

    @SerializedName("duration_text")
    private String durationText;

    private double value;

    private String text;

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }
}
