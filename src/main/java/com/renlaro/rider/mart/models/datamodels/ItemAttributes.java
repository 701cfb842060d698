package com.renlaro.rider.mart.models.datamodels;



/**
 * A name/value attribute of a product.
 */
public class ItemAttributes {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
