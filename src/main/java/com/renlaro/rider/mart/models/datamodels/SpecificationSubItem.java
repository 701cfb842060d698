/*
 * One selectable choice, filled by Gson and then changed on the device through setters for price,
 * quantity and default selection, while id and name are only ever set from the JSON.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of an item option group (name, price, quantity, default flag).
 */
public class SpecificationSubItem {

    @SerializedName("_id")
    private String id;

    private String name;

    private double price;

    private int qty;

    @SerializedName("is_default_selected")
    private boolean isDefaultSelected;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Keeps the doubled "Is" of the field name and reports whether the choice starts out selected
     * before the user touches it.
     */
    public boolean isIsDefaultSelected() {
        return isDefaultSelected;
    }

    public void setIsDefaultSelected(boolean isDefaultSelected) {
        this.isDefaultSelected = isDefaultSelected;
    }
}
