/*
 * Holds the e-commerce store reply as raw Gson trees. e_stores and e_service_list carry no
 * SerializedName, so the field names themselves must match the JSON keys.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Reply of get_ecommerce_stores_list, kept as raw JSON.
 */
public class StoreResponseJson {

    private boolean success;

    private JsonArray e_stores;

    private JsonObject e_service_list;

    public boolean isSuccess() {
        return success;
    }

    public JsonArray getE_stores() {
        return e_stores;
    }

    public JsonObject getE_service_list() {
        return e_service_list;
    }
}
