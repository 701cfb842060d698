/*
 * Gson fills catLists from the "categories" key; the getter returns the ArrayList itself, so
 * changes made by a caller show up here too.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.CategoryLists;
import java.util.ArrayList;

/**
 * Reply of the category list.
 */
public class CategoryListsResponse {

    private boolean success;

    @SerializedName("categories")
    private ArrayList<CategoryLists> catLists;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<CategoryLists> getCatLists() {
        return catLists;
    }
}
