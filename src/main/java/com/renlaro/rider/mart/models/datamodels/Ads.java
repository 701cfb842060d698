package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One advertisement image of a city's ad slots.
 */
public class Ads {

    @SerializedName("_id")
    private String id;

    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
