package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A mobile deal entry of the offer lists.
 */
public class EmobileDeals {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    private double price;
}
