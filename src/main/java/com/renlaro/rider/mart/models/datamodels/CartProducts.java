package com.renlaro.rider.mart.models.datamodels;

import java.util.List;

/**
 * The items of one product group in the cart.
 */
public class CartProducts {

    private List<CartProductItems> items;

    public List<CartProductItems> getItems() {
        return items;
    }
}
