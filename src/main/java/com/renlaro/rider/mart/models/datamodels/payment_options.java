package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A payment option of the invoice reply (payment_options); is_ussd 1 means no PIN is asked.
 */
public class payment_options {

    @SerializedName("_id")
    private String id;

    private String name;

    private int is_ussd;

    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIs_ussd() {
        return is_ussd;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
