/*
 * Holds a titled list of Items_List entries, filled by Gson under the field names title and items;
 * both are read-only.
 */
package com.renlaro.rider.mart.models.datamodels;

import java.util.List;

/**
 * A category title with its items.
 */
public class categoryProducts {

    private String title;

    private List<Items_List> items;

    public String getTitle() {
        return title;
    }

    public List<Items_List> getItems() {
        return items;
    }
}
