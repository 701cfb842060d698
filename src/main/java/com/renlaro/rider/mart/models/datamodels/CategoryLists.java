/*
 * Gson model of a category. The id, name and image come from snake_case keys, and only the name
 * can be changed after parsing.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A product category tile; selected is 1 for the highlighted row.
 */
public class CategoryLists {

    @SerializedName("_id")
    private String id;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("featured_image")
    private String featuredImage;

    /**
     * Defaults to 0 when the JSON lacks the key; there is no setter.
     */
    private int selected;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public int getSelected() {
        return selected;
    }
}
