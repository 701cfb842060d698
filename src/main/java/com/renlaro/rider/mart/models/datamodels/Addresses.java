package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A saved delivery address of the user (AppState keeps a list of them).
 */
public class Addresses {

    @SerializedName("_id")
    private String id;

    private String address;

    private List<Double> location;
}
