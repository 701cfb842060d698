/*
 * Holds one payment row for display. imageId is an int icon reference, while title and value are
 * strings already formatted by the caller, and all three are set and read through plain accessors.
 */
package com.renlaro.rider.mart.models.datamodels;



/**
 * One payment row of the invoice screen (icon, title, value text).
 */
public class InvoicePayment {

    /**
     * An int, so an icon that was never set reads as 0.
     */
    private int imageId;

    private String title;

    private String value;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
