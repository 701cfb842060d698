package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A deal tile of the shop home.
 */
public class Deals {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;
}
