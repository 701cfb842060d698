/*
 * Describes one category entry inside an items_offers reply, with its name, item count and id.
 * Because it extends items_offers, Gson also reads the success and categories keys into each
 * entry.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class categoriesOffers  extends items_offers {
    /**
     * Gson rejects a class hierarchy where two fields bind to one JSON name, so adding a field
     * named success or categories here would make parsing throw.
     */
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("numOfItems")
    private int numOfItems;
    @Expose
    @SerializedName("_id")
    private String _id;

    public String getName() {
        return name;
    }

    public int getNumOfItems() {
        return numOfItems;
    }

    public String get_id() {
        return _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumOfItems(int numOfItems) {
        this.numOfItems = numOfItems;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
