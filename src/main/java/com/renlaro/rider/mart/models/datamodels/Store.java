/*
 * Parsed by Gson through the annotated keys and then handed between screens as a Parcelable.
 * writeToParcel builds the JSON at the moment of writing, so values changed through the setters
 * after parsing are carried as well, and CREATOR rebuilds a separate Store from that one string.
 * The setter-backed fields are the only ones that can change after parsing; everything else keeps
 * what the server sent.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * A store as listed and opened (selected_store / STORE_DETAIL extras). Closed state, reopen time, distance, currency and the price/tag label are set on the device.
 */
public class Store implements Parcelable {

    @SerializedName("_id")
    private String id;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * location is a list of doubles whose length is not checked here, so callers should test its
     * size before reading coordinates from it.
     */
    private List<Double> location;

    @SerializedName("store_time")
    private List<StoreTime> storeTime;

    @SerializedName("famous_products_tags")
    private ArrayList<String> famousProductsTags;

    @SerializedName("price_rating")
    private int priceRating;

    @SerializedName("delivery_time")
    private int deliveryTime;

    @SerializedName("delivery_radius")
    private double deliveryRadius;

    /**
     * These fare fields carry no annotation, so Gson matches them by their exact field names such
     * as base_price and min_fare; renaming a field changes its JSON key and its parcel key.
     */
    private float base_price;

    private float base_price_distance;

    private float price_per_unit_distance;

    private float min_fare;

    private float delivery_discounts;

    /**
     * delivery_is_discount is an int, as is isDiscount, so Gson expects a number under these keys,
     * not true or false.
     */
    private int delivery_is_discount;

    @SerializedName("user_rate")
    private double rate;

    @SerializedName("user_rate_count")
    private int rateCount;

    private int discount;

    @SerializedName("is_discount")
    private int isDiscount;

    /**
     * The server key starts with a capital D, and Gson matches names case-sensitively, so
     * "description" would not fill this field.
     */
    @SerializedName("Description")
    private String discriptions;

    @SerializedName("kitchen_time")
    private int kitchenTime;

    @SerializedName("admin_delivery_time")
    private int adminDeliveryTime;

    private String address;

    private String slogan;

    @SerializedName("website_url")
    private String websiteUrl;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    private String phone;

    @SerializedName("is_busy")
    private boolean isBusy;

    @SerializedName("is_provide_delivery_anywhere")
    private boolean isProvideDeliveryAnywhere;

    @SerializedName("is_provide_pickup_delivery")
    private boolean isProvidePickupDelivery;

    @SerializedName("is_taking_schedule_order")
    private boolean isTakingScheduleOrder;

    @SerializedName("is_favourite")
    private boolean isFavourite;

    @SerializedName("is_store_closed")
    private boolean isStoreClosed;

    @SerializedName("re_open_time")
    private String reOpenTime;

    /**
     * distance and currency are matched by their field names if the JSON has them; otherwise they
     * stay 0 and null until their setters are called.
     */
    private double distance;

    private String currency;

    /**
     * There is only a setter here, but the value still leaves the object inside the parcel JSON
     * under "price_ratting_and_tag".
     */
    @SerializedName("price_ratting_and_tag")
    private String priceRattingAndTag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Double> getLocation() {
        return location;
    }

    public List<StoreTime> getStoreTime() {
        return storeTime;
    }

    public ArrayList<String> getFamousProductsTags() {
        return famousProductsTags;
    }

    public int getPriceRating() {
        return priceRating;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public double getDeliveryRadius() {
        return deliveryRadius;
    }

    public float getBase_price() {
        return base_price;
    }

    public float getBase_price_distance() {
        return base_price_distance;
    }

    public float getPrice_per_unit_distance() {
        return price_per_unit_distance;
    }

    public float getMin_fare() {
        return min_fare;
    }

    public float getDelivery_discounts() {
        return delivery_discounts;
    }

    public int getDelivery_is_discount() {
        return delivery_is_discount;
    }

    public double getRate() {
        return rate;
    }

    public int getRateCount() {
        return rateCount;
    }

    public int getDiscount() {
        return discount;
    }

    public int get_Is_Discount() {
        return isDiscount;
    }

    public String getDiscriptions() {
        return discriptions;
    }

    public int getkitchen_time() {
        return kitchenTime;
    }

    public int getadmin_delivery_time() {
        return adminDeliveryTime;
    }

    public String getAddress() {
        return address;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isProvideDeliveryAnywhere() {
        return isProvideDeliveryAnywhere;
    }

    public boolean isProvidePickupDelivery() {
        return isProvidePickupDelivery;
    }

    public boolean isTakingScheduleOrder() {
        return isTakingScheduleOrder;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    /**
     * Setters change only this instance; a Store already written to a Parcel keeps the values it
     * had when it was written.
     */
    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public void setStoreClosed(boolean isStoreClosed) {
        this.isStoreClosed = isStoreClosed;
    }

    public String getReOpenTime() {
        return reOpenTime;
    }

    public void setReOpenTime(String reOpenTime) {
        this.reOpenTime = reOpenTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPriceRattingAndTag(String priceRattingAndTag) {
        this.priceRattingAndTag = priceRattingAndTag;
    }


    /** Parcelled as its own JSON (the same keys the server sends), so nested objects travel too. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson with default settings is made on each call, and that default leaves out null
        // fields, so they come back null when read.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote; adding another write there
            // would need a matching read here, in the same order.
            return new Gson().fromJson(in.readString(), Store.class);
        }

        @Override
        public Store[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new Store[size];
        }
    };
}
