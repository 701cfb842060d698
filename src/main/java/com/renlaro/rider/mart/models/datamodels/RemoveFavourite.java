/*
 * Carries the values for removing stores from the favourites; Gson writes each field under its
 * annotated key, while language has no annotation and so goes out as "language".
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Request body of removeAsFavouriteStore (sent with Gson).
 */
public class RemoveFavourite {

    @SerializedName("server_token")
    private String serverToken;

    private String language;

    @SerializedName("store_ids")
    private List<String> storeIds;


    /**
     * storeIds is stored as the given list reference, so changes to that list before serialization
     * show up in the request.
     */
    public RemoveFavourite(String serverToken, String language, List<String> storeIds) {
        this.serverToken = serverToken;
        this.language = language;
        this.storeIds = storeIds;
    }
}
