/*
 * Holds one notification's id, title, message and creation time as strings mapped from JSON, with
 * no accessors declared.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A notification of the shop.
 */
public class Notificatons {

    @SerializedName("_id")
    private String id;

    private String title;

    private String message;

    @SerializedName("created_at")
    private String createdAt;
}
