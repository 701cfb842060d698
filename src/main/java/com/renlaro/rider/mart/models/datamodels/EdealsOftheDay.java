/*
 * Holds a deal of the day's id, name, image URL and price mapped from JSON, with no accessors
 * declared.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A deal of the day.
 */
public class EdealsOftheDay {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    private double price;
}
