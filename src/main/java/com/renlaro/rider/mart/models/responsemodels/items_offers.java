/*
 * Top level of an offers reply, holding a success flag and a list of categoriesOffers. Those
 * entries extend this class, so one shape covers both the wrapper and each nested entry.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class items_offers {
    @Expose
    @SerializedName(value = "success")
    private Boolean success;

    /**
     * Unlike success, this field is package-private, so same-package code can reach it without the
     * getter. It is null when the key is absent.
     */
    @Expose
    @SerializedName("categories")
    ArrayList<categoriesOffers> categories;

    public ArrayList<categoriesOffers> getCategories() {
        return categories;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setCategories(ArrayList<categoriesOffers> categories) {
        this.categories = categories;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
