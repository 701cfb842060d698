/*
 * Holds a featured brand item's id, name and image URL as Gson-mapped fields, with no accessors
 * declared.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A featured brand item.
 */
public class FeaturedBrandtItems {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;
}
