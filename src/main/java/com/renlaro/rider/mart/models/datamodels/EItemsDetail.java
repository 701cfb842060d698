package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Detail of a shop item.
 */
public class EItemsDetail {

    @SerializedName("_id")
    private String id;

    private String name;

    private String details;
}
