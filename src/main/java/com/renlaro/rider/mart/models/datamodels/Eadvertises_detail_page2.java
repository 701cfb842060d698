package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * An advertisement of the second home page.
 */
public class Eadvertises_detail_page2 {

    @SerializedName("_id")
    private String id;

    private String image_url;

    private String title;
}
