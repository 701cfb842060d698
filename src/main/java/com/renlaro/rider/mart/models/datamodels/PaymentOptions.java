package com.renlaro.rider.mart.models.datamodels;



/**
 * A wallet payment option (name and code; parsed by ResponseParser, listed by EbirrActivity).
 */
public class PaymentOptions {

    private String name;

    private String url;

    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
