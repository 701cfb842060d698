/*
 * Holds one user order as Gson-mapped fields, including the nested City and Cart objects, and
 * makes it Parcelable by writing its whole JSON form as a single string. Reading the string back
 * reparses it with a fresh Gson, so every nested type must itself round-trip through Gson for the
 * extra to arrive intact. Only id, storeName and currency have setters; the other fields are
 * filled by deserialization.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * An order of the user (getOrders, getOrderDetail, createOrder); passed as the "order" extra.
 */
public class Order implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("store_name")
    private String storeName;

    @SerializedName("store_image")
    private String storeImage;

    private String currency;

    /**
     * city and cartDetail are null when the JSON omits them, so callers must check them before
     * use.
     */
    private City city;

    @SerializedName("cart_detail")
    private Cart cartDetail;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("order_total_price")
    private double orderTotalPrice;

    /**
     * orderStatus and deliveryStatus are raw ints from the server, and this class gives their
     * values no names.
     */
    @SerializedName("order_status")
    private int orderStatus;

    @SerializedName("delivery_status")
    private int deliveryStatus;

    private int quantity;

    @SerializedName("is_user_show_invoice")
    private boolean isUserShowInvoice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public City getCity() {
        return city;
    }

    public Cart getCartDetail() {
        return cartDetail;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isUserShowInvoice() {
        return isUserShowInvoice;
    }


    /** Parcelled as its own JSON (the same keys the server sends), so nested objects travel too. */
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson with default settings is used on each call, so only the defaults and the
        // @SerializedName keys shape the JSON written here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote, so the read must stay matched
            // to that one writeString or the parcel is misread.
            return new Gson().fromJson(in.readString(), Order.class);
        }

        @Override
        public Order[] newArray(int size) {
            // Required by Parcelable to build typed arrays; the elements start as null.
            return new Order[size];
        }
    };
}
