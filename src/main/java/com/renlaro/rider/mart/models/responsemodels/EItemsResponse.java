/*
 * Holds an item-list reply of success and ProductItem entries; success is a Boolean, so it is null
 * when the key is missing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.renlaro.rider.mart.models.datamodels.ProductItem;
import java.util.List;

/**
 * Reply of an item list.
 */
public class EItemsResponse {

    private Boolean success;

    private List<ProductItem> items;

    public Boolean getSuccess() {
        return success;
    }

    public List<ProductItem> getItems() {
        return items;
    }
}
