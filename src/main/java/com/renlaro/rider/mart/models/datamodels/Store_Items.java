/*
 * Holds the header and menu of one store as parsed by Gson; products holds the menu sections, each
 * keeping its items as raw JSON. Fields without annotations, such as delivery_time_max or
 * cover_image_url, are matched by their exact field names. All members are read-only.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The store object of get_items_by_store_id: its menu (products) and header data.
 */
public class Store_Items {

    private String _id;

    private String name;

    private String slogan;

    /**
     * Unlike Store, the location here is read into Floats, so coordinates keep only about seven
     * significant digits.
     */
    @SerializedName("location")
    private List<Float> _location;

    private List<Store_Products> products;

    /**
     * delivery_time and delivery_time_max are two independent ints; nothing here checks that the
     * first is not above the second.
     */
    private int delivery_time;

    private int delivery_time_max;

    private double user_rate;

    @SerializedName("user_rate_count")
    private int rateCount;

    private double provider_rate;

    private int discount;

    private boolean is_discount_available;

    private String image_url;

    private String cover_image_url;

    @SerializedName("is_busy")
    private boolean isBusy;

    @SerializedName("is_favourite")
    private boolean isFavourite;

    /**
     * The closed flag and reopen time come straight from the server and have no setters here,
     * unlike Store.
     */
    @SerializedName("is_store_closed")
    private boolean isStoreClosed;

    @SerializedName("re_open_time")
    private String reOpenTime;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getSlogan() {
        return slogan;
    }

    public List<Float> get_location() {
        return _location;
    }

    public List<Store_Products> getProducts() {
        return products;
    }

    public int getDelivery_time() {
        return delivery_time;
    }

    public int getDelivery_time_max() {
        return delivery_time_max;
    }

    public double getUser_rate() {
        return user_rate;
    }

    public int getRateCount() {
        return rateCount;
    }

    public double getProvider_rate() {
        return provider_rate;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isIs_discount_available() {
        return is_discount_available;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Returns the same image_url field as getImage_url, so callers using either name see the same
     * value.
     */
    public String getImageUrl() {
        return image_url;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public String getReOpenTime() {
        return reOpenTime;
    }
}
