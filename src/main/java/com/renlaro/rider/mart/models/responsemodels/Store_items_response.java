package com.renlaro.rider.mart.models.responsemodels;

import com.renlaro.rider.mart.models.datamodels.Store_Items;

/**
 * Reply of get_items_by_store_id and the related store menu calls; time is the server time "HH:mm".
 */
public class Store_items_response {

    private Boolean success;

    private Store_Items store;

    private String time;

    public Boolean getSuccess() {
        return success;
    }

    public Store_Items getStore() {
        return store;
    }

    public String getTime() {
        return time;
    }
}
