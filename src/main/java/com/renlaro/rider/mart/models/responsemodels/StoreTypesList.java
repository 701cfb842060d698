/*
 * One group in a StoreTypesResponse: the types string naming the group and the Store entries that
 * belong to it.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.renlaro.rider.mart.models.datamodels.Store;
import java.util.List;

/**
 * Stores of one type.
 */
public class StoreTypesList {

    private String types;

    private List<Store> stores;

    public String getTypes() {
        return types;
    }

    public List<Store> getStores() {
        return stores;
    }
}
