/*
 * Read-only Gson model of one cart line: unit price, quantity and the chosen specifications with
 * their total price.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One item line of a cart product (AppState cart products).
 */
public class CartProductItems {

    @SerializedName("item_price")
    private double itemPrice;

    private int quantity;

    @SerializedName("total_specification_price")
    private double totalSpecificationPrice;

    /**
     * Null when the line comes without specifications.
     */
    private List<Specifications> specifications;

    public double getItemPrice() {
        return itemPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }
}
