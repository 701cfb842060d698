package com.renlaro.rider.mart.models.datamodels;



/**
 * One invoice row built on the device: title, subtitle (rate) and shown price.
 */
public class Invoice {

    private String title;

    private String subTitle;

    private String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
