/*
 * Holds the reply shared by setting and removing a favourite store: success, error_code and the
 * favourite store ids under favourite_stores. The ids are strings, typed as an ArrayList rather
 * than a List.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply of setFavouriteStore / removeAsFavouriteStore: the user's favourite store ids.
 */
public class SetFavouriteResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("favourite_stores")
    private ArrayList<String> favouriteStores;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<String> getFavouriteStores() {
        return favouriteStores;
    }
}
