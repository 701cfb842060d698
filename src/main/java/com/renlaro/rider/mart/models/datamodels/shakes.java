/*
 * Holds an id, a name and an image URL read by Gson; none of these fields has a getter here.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A shake-to-win reward.
 */
public class shakes {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;
}
