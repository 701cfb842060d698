package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.JsonArray;

/**
 * A menu section of a store: its name, its items (raw JSON) and the hours it is served ("HH:mm").
 */
public class Store_Products {

    private String name;

    private JsonArray items;

    private String start_time;

    private String end_time;

    public String getName() {
        return name;
    }

    public JsonArray getItems() {
        return items;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
