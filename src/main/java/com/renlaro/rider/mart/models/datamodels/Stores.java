/*
 * Holds one store entry inside a cart, parsed by Gson with its location as a BrafoLocation and its
 * ordered items as ItemtoAddCart entries; all members are read-only.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One store of a cart, with the items ordered from it.
 */
public class Stores {

    private String _id;

    private String name;

    private String city_id;

    private String country_id;

    private BrafoLocation location;

    @SerializedName("is_store_closed")
    private boolean isStoreClosed;

    /**
     * A boxed Boolean, so Is_food_store() returns null when the key is absent, and unboxing that
     * null into a boolean throws a NullPointerException.
     */
    private Boolean is_food_store;

    private List<ItemtoAddCart> items;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public BrafoLocation getLocation() {
        return location;
    }

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public Boolean Is_food_store() {
        return is_food_store;
    }

    public List<ItemtoAddCart> getItems() {
        return items;
    }
}
