package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A shop advertisement (image for the mobile app, image url, title).
 */
public class Eadvertises_detail {

    @SerializedName("_id")
    private String id;

    private String image_for_mobile;

    private String image_url;

    private String title;

    public String getImage_for_mobile() {
        return image_for_mobile;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }
}
