package com.renlaro.rider.mart.models.responsemodels;

import com.renlaro.rider.mart.models.datamodels.categoryProducts;

import java.util.List;

/**
 * Reply of the home's item sections: one titled category with its items each (CategoryAdapter3).
 */
public class CategoryProductsResponse {

    private boolean success;

    private List<categoryProducts> sections;

    public boolean isSuccess() {
        return success;
    }

    public List<categoryProducts> getSections() {
        return sections;
    }
}
